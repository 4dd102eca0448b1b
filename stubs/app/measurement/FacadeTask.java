// Stand-in for Play services measurement's facade task (kind 3 registers a trigger): records its kind on the facade.
package app.measurement;

/** Adds its kind to the facade's tasksRun when run. */
public final class FacadeTask implements Runnable {
    private final AnalyticsFacade facade;
    private final int kind;

    public FacadeTask(final AnalyticsFacade facade, final int kind) {
        this.facade = facade;
        this.kind = kind;
    }

    @Override
    public void run() {
        facade.tasksRun.add(kind);
    }
}

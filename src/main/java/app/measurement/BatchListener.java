/*
 * Binder callback that receives one list per deliverBatch call; remote failures surface as
 * RemoteException.
 */
package app.measurement;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface BatchListener extends IInterface {
    void deliverBatch(List list) throws RemoteException;
}

// Stand-in for Play services' client result callbacks.
package client;

import status.ResultStatus;

/** Receives a connection result. */
public interface ClientCallback {
    void onResult(ResultStatus status);
}

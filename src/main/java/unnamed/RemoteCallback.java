/*
 * Binder-style interface with a single run() call that may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
    void run() throws RemoteException;
}

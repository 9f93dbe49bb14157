package unnamed;

import android.view.inputmethod.InputConnection;

public interface TextInputConnection extends InputConnection {
}

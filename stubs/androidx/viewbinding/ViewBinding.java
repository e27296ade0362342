// Stand-in for androidx.viewbinding:viewbinding, which the registry does not serve: only what the
// generated binding classes call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}

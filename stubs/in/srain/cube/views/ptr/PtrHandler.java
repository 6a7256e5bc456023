// Small replacement for ultra pull-to-refresh (in.srain.cube.views.ptr): what a pull down asks and starts.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    /** Whether a pull down on content may start now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}

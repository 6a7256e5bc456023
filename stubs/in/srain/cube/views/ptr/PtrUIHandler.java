// Small replacement for ultra pull-to-refresh: the header and footer views follow the frame's states through this.
package in.srain.cube.views.ptr;

public interface PtrUIHandler {
    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /** percent: the pulled distance over the distance that starts a refresh. */
    void onUIPositionChange(PtrFrameLayout frame, float percent);
}

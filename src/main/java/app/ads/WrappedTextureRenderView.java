/*
 * Implements IRenderView by handing every call to a wrapped TextureRenderView and returning its
 * results unchanged. It keeps no state of its own.
 */
package app.ads;

import android.graphics.Bitmap;
import android.view.View;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.render.IRenderView;
import xyz.doikki.videoplayer.render.TextureRenderView;

/** The render view TextureRenderViewFactory hands out: every call goes to the wrapped TextureRenderView. */
public class WrappedTextureRenderView implements IRenderView {
    /**
     * Set once in the constructor; every method dereferences it, so it must not be null.
     */
    private final TextureRenderView view;

    public WrappedTextureRenderView(TextureRenderView view) {
        this.view = view;
    }

    @Override
    public void attachToPlayer(AbstractPlayer player) {
        view.attachToPlayer(player);
    }

    @Override
    public void setVideoSize(int width, int height) {
        view.setVideoSize(width, height);
    }

    @Override
    public void setVideoRotation(int degree) {
        view.setVideoRotation(degree);
    }

    @Override
    public void setScaleType(int scaleType) {
        view.setScaleType(scaleType);
    }

    @Override
    public View getView() {
        // Callers put this View on screen, so what shows is the wrapped view itself, not a
        // separate view.
        return view.getView();
    }

    @Override
    public Bitmap doScreenShot() {
        return view.doScreenShot();
    }

    @Override
    public void release() {
        // Releasing the wrapper releases the wrapped view; nothing else is freed here.
        view.release();
    }
}

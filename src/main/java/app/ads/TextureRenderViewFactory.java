/*
 * Hands the video player texture-based render views, each wrapped in WrappedTextureRenderView,
 * through the library's render-view factory hook.
 */
package app.ads;

import android.content.Context;

import xyz.doikki.videoplayer.render.IRenderView;
import xyz.doikki.videoplayer.render.RenderViewFactory;
import xyz.doikki.videoplayer.render.TextureRenderView;

public class TextureRenderViewFactory extends RenderViewFactory{

    /**
     * Static shortcut for callers that register the factory with the player.
     */
    public static TextureRenderViewFactory create() {
        return new TextureRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {

        return new WrappedTextureRenderView(new TextureRenderView(context));
    }
}

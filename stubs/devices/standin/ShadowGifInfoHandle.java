// Stand-in for the native part of android-gif-drawable (pl.droidsonroids.gif.GifInfoHandle, which loads the library's native code
// and decodes through it): that library ships Android native libraries only, so on this JVM host loading is skipped and opening
// a GIF fails with an IOException. GifImageView then keeps the plain image ImageView made of the GIF's first frame.
// Registered in src/test/resources/robolectric.properties (shadows=), which the tests and tools/start's AppStart read.
package standin;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        throw new IOException("no native GIF decoder on this host");
    }
}

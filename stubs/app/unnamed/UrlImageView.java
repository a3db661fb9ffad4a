package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the offer-wall SDK's image view: loads its image from a URL in the background.
 */
public class UrlImageView extends ImageView {
	public UrlImageView(Context context) {
		super(context);
	}

	public void setImageUrl(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Logger.log("image %s not loaded: %s", url, e);
				}
			}
		}, "UrlImageView").start();
	}
}

/*
 * Sets app-wide image loading defaults: one RequestOptions carrying the HTTP URL loader timeout
 * becomes the default options of the Glide instance that this builder creates.
 */
package br.com.eltara;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public final class EltaraGlideModule extends AppGlideModule {
  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder glide) {

    RequestOptions requestOptions = new RequestOptions();
    // HTTP image loads time out after 10000 ms, that is 10 s.
    requestOptions = requestOptions.set(HttpGlideUrlLoader.TIMEOUT, 10000);
    // Every request built from this Glide instance starts from these defaults, so no request has
    // to set the timeout itself.
    glide.setDefaultRequestOptions(requestOptions);

  }
}

package app.ui;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import java.lang.reflect.Method;

/**
 * Span that removes the text underline
 */
public final class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {

  @Override
  public void updateDrawState(TextPaint paint) {
    try {
      Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
      // Reflective call that clears an underline color when the method exists. If it fails, the
      // plain setter below still runs.
      method.invoke(paint, -1, 0.0f);
    } catch (Exception e) {
      e.printStackTrace();
    }
    paint.setUnderlineText(false);
  }
}

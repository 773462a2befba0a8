/*
 * The constructor drops the handle it is given and keeps no state, and getGL always returns null.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Stand-in, for the tests only, for the device's EGL context (see {@link EGLImpl}): it has no GL. */
public class EGLContextImpl extends EGLContext {
  public EGLContextImpl(long context) {
  }

  @Override
  public GL getGL() {
    return null;
  }
}

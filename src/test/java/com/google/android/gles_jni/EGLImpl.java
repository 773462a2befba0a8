/*
 * Implements every EGL10 call as a fixed answer with no native work. Create and lookup calls
 * return the EGL_NO_ sentinels, and most queries and actions return false. The release, terminate
 * and wait calls return true. No state is kept between calls, so no result depends on the order of
 * calls.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in, for the tests only, for the device's EGL, whose native library the JVM lacks: it has
 * no display and no configurations, so the app's texture size query at start finds none.
 */
public class EGLImpl implements EGL10 {
  /**
   * Unlike eglGetConfigs, this writes nothing to c or count, so a caller that ignores the false
   * result reads only the values it set itself.
   */
  public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] count) { return false; }
  public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
  public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return EGL_NO_CONTEXT; }
  public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL_NO_SURFACE; }
  public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL_NO_SURFACE; }
  public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL_NO_SURFACE; }
  public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
  public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
  public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return false; }
  /**
   * Writes 0 into count before returning false, so a caller that reads count[0] without checking
   * the result still finds no configurations. count must have at least one element, or this
   * throws.
   */
  public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] count) { count[0] = 0; return false; }
  public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
  public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
  public EGLSurface eglGetCurrentSurface(int which) { return EGL_NO_SURFACE; }
  public EGLDisplay eglGetDisplay(Object display) { return EGL_NO_DISPLAY; }
  /**
   * With no state kept, every call gives this same code, matching eglInitialize always failing.
   */
  public int eglGetError() { return EGL_NOT_INITIALIZED; }
  public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
  public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
  public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }
  /**
   * A caller that parses the vendor or extension string gets null here and has to handle it.
   */
  public String eglQueryString(EGLDisplay d, int name) { return null; }
  public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }
  /**
   * These teardown and wait calls report success without doing anything, so cleanup paths that
   * check the result do not treat them as failures.
   */
  public boolean eglReleaseThread() { return true; }
  public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
  public boolean eglTerminate(EGLDisplay d) { return true; }
  public boolean eglWaitGL() { return true; }
  public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}

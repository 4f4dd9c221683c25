/*
 * Sets up an off-screen render target. allocate makes a framebuffer, a 16-bit depth renderbuffer
 * and an RGB565 color texture, and keeps the requested size apart from the texture size.
 * checkComplete binds the framebuffer, attaches the texture and the depth buffer, and reports
 * whether GL accepts the result. GL objects are queued for deletion through C_Canvas, both on
 * reallocation and in finalize. This happens only when the stored contextId equals
 * SimpleGraphics.getFrame().
 */
package app.texture;

import static android.opengl.GLES20.*;

import Platform.Browser.C_Canvas;
import Platform.graphics.SimpleGraphics;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

/**
 * a texture representing a render target which has an associated frame buffer.
 */
public final class RenderTexture extends Texture {
  
  int renderbuffer, framebuffer;
  public int width, height;
  
  boolean ready = false;
  private boolean useDepth = true;
  
  // lazy deleting
  private boolean bound = false;
  int contextId = -1;
  /**
   * Objects made under a different getFrame() value are left alone, and resetting contextId to -1
   * keeps a second call from queuing the same ids again.
   */
  private void deleteGlObjects() {
    if (contextId == SimpleGraphics.getFrame()) {
      C_Canvas.queueFramebufferDelete(framebuffer);
      C_Canvas.queueRenderbufferDelete(renderbuffer);
      C_Canvas.queueTextureDelete(texture);
      contextId = -1;
    }
  }

  public final Rect2 getBounds() {
    // Gives the used part of the padded texture, e.g. 300x200 in a 512x256 texture gives right
    // 0.5859375 and bottom 0.78125.
    return new Rect2(0,0,(float)width/textureWidth,(float)height/textureHeight);
  }

  public final void allocate(int width, int height) {
    useDepth = true;
    bound = false;
    
    // choose dimension
    int w = Texture.nextPowerOfTwo(width);
    int h = Texture.nextPowerOfTwo(height);

    this.width = width;
    this.height = height;
    textureWidth = w;
    textureHeight = h;

    // Old objects are released before new ids overwrite the fields, and the new contextId lets
    // later deletes match them.
    deleteGlObjects();
    contextId = SimpleGraphics.getFrame();

    // vars
    int[] fbos = new int[1];
    int[] rbos = new int[1];
    int[] tex = new int[1];
    glGenFramebuffers(1, fbos, 0);
    glGenRenderbuffers(1, rbos, 0);
    glGenTextures(1, tex, 0);
    framebuffer = fbos[0];
    renderbuffer = rbos[0];
    texture = tex[0];
    glBindTexture(GL_TEXTURE_2D, texture);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    // Two bytes per texel match RGB565, e.g. 512x256 needs 262144 bytes, and allocateDirect
    // zero-fills them, so the texture starts black.
    CharBuffer data = ByteBuffer.allocateDirect(2 * w * h).order(ByteOrder.nativeOrder()).asCharBuffer();
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, w, h, 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, data);
    
    // depth buffer
    glBindRenderbuffer(GL_RENDERBUFFER, renderbuffer);
    // The depth store uses the same padded size as the texture, because attachments of different
    // sizes leave the framebuffer incomplete.
    glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, w, h);
  }
  
  public final boolean checkComplete() {
    // Reading the error first discards any earlier GL error, so the later check reports only
    // errors from these attachment calls.
    glGetError();
    glDisable(GL_BLEND);
    // The framebuffer stays bound and blending stays off after return, so later draws go into this
    // texture.
    glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);

    glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture, 0);

    int depth_stencil_renderbuffer = renderbuffer;
    
    // allocate always sets useDepth, so depth is attached unless that flag is changed elsewhere.
    if(useDepth)
      glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, depth_stencil_renderbuffer);

    int err = glGetError();
    if(err != GL_NO_ERROR) {
      Log.v("Found bug!", "00" + "Background Load GLError: " + err);
    }

    // Any status other than complete returns false after logging its code, plus its name for four
    // known statuses.
    int complete = glCheckFramebufferStatus(GL_FRAMEBUFFER);
    
    boolean completeness = false;
    
    if (complete != GL_FRAMEBUFFER_COMPLETE) {
      Log.e("TextureFrame", "Framebuffer not complete: " + complete);
      if(complete == GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
        Log.e("TextureFrame", "Framebuffer not complete: GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT");
      }
      if(complete == GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS) {
        Log.e("TextureFrame", "Framebuffer not complete: GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS");            
      }
      if(complete == GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT) {
        Log.e("TextureFrame", "Framebuffer not complete: GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT");            
      }
      if(complete == GL_FRAMEBUFFER_UNSUPPORTED) {
        Log.e("TextureFrame", "Framebuffer not complete: GL_FRAMEBUFFER_UNSUPPORTED");            
      }
    }
    else {
      completeness = true;
    }
    
    return completeness;
  }

  @Override
  public final void finalize() {
    deleteGlObjects();
  }

}

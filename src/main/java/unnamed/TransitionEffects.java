/*
 * Static drawing helpers for a 360x360 canvas built on MIDP Graphics and the Nokia DirectGraphics
 * extension: clipped and flipped image blits, numbers drawn from a digit strip, ARGB translucent
 * fills, boxes, grayscale conversion, and frame-by-frame screen transitions. The fade methods and
 * the transitions are state machines advanced by one call per frame, sharing the static counters
 * stage/tick and frame, so only one fade and one transition can be in progress at once. A
 * transition is armed by startTransition or startRandomTransition, which copy a tTable row into
 * params, after which runTransitionStep is called each frame until it returns false. Several
 * helpers reset the clip to the full 360x360 area after drawing.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionEffects {

  /**
   * Current step of the runFadeScreen/runFadeBox state machine, shared by both; each resets it to
   * 0 when it returns true.
   */
  private static int stage = 0;
  /**
   * Counts 0..15 inside a fade step, so each fade step lasts 16 calls before stage advances.
   */
  private static int tick = 0;
  /**
   * Set by setParams; runTransitionStep only draws when it is true.
   */
  private static boolean started = false;
  /**
   * True from startTransition and false from startRandomTransition; runTransitionStep uses it to
   * pick the shrinking ("out") or growing ("in") branch.
   */
  private static boolean tDir = true;
  // type, x, y, width, height, color, step size, count
  private static int[] params = {
      0, 0, 0, 240, 320, 0, 1, 20
  };
  // type, color, step size, count
  private static int[][] tTable = {
    {
      0, 0, 2, 20
    },
    {
      1, 0, 2, 20
    },
    {
      2, 0, 2, 20
    },
    {
      3, 0, 2, 20
    },
    {
      4, 0, 2, 30
    },
    {
      5, 0, 2, 30
    },
    {
      6, 0, 2, 30
    },
    {
      7, 0, 20, 0
    },
    {
      8, 0, 10, 4
    },
    {
      8, 0, 8, 6
    }
  };
  /**
   * Row of tTable used by startTransition; startRandomTransition overwrites it, so a later
   * startTransition repeats the last random choice.
   */
  private static int preset = 0;
  /**
   * Frame counter of the running transition, also advanced by drawTiles; reset to 0 when a
   * transition finishes.
   */
  private static int frame = 0;

  
  /**
   * Shows the w x h area of img starting at (xOff, yOff) at screen position (x, y): the image is
   * shifted left/up by the offsets and the clip cuts out the window, e.g. xOff=32 puts source
   * column 32 at x.
   */
  public static final void drawClippedImage(Graphics g, Image img, int x, int y, int w, int h, int xOff, int yOff) {
    g.setClip(x, y, w, h);
    g.drawImage(img, x - xOff, y - yOff, g.TOP|g.LEFT);
    setClipRect(g, 0, 0, 360, 360);
  }

  /**
   * The horizontal flip is applied to the whole image before clipping, so the window shows the
   * flipped image at the offsets, not a mirror of the unflipped area.
   */
  public static final void drawClippedImageDirect(Graphics g, Image img, int x, int y, int w, int h, int xOff, int yOff) {
    g.setClip(x, y, w, h);
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    dg.drawImage(img, x - xOff, y - yOff, g.TOP|g.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    setClipRect(g, 0, 0, 360, 360);
  }

  
  public static final void drawRotatedImage(Graphics g, Image img, int x, int y, int id) {
    int r;
    // Ids 1..7 select a DirectGraphics flip or rotation; any other id draws the image unchanged.
    switch(id) {
      case 1:
        r = DirectGraphics.FLIP_HORIZONTAL;
        break;
      case 2:
        r = DirectGraphics.FLIP_VERTICAL;
        break;
      case 3:
        r = DirectGraphics.ROTATE_180;
        break;
      case 4:
        r = DirectGraphics.ROTATE_270;
        break;
      case 5:
        r = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
        break;
      case 6:
        r = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270;
        break;
      case 7:
        r = DirectGraphics.ROTATE_90;
        break;
      default:
        r = 0;
    }
    
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    dg.drawImage(img, x, y, g.TOP|g.LEFT, r);
  }

  
  public static final void drawImageAt(Graphics g, Image img, int x, int y) {
    // A null image draws nothing and leaves the clip untouched.
    if(img == null) {
      return;
    }
    
    g.setClip(x, y, img.getWidth(), img.getHeight());
    g.drawImage(img, x, y, g.TOP|g.LEFT);
    setClipRect(g, 0, 0, 360, 360);
  }

  
  public static final void drawNumber(Graphics g, Image img, int n, int x, int y, int gW, int glyphH, int align) {
    // Values outside 0..99999999 are shown as 0, since only eight digits are stored.
    if(n > 99999999 || n < 0) {
      n = 0;
    }
    
    int[] num = new int[8];
    num[7] = (n / 10000000) % 10;
    num[6] = (n / 1000000) % 10;
    num[5] = (n / 100000) % 10;
    num[4] = (n / 10000) % 10;
    num[3] = (n / 1000) % 10;
    num[2] = (n / 100) % 10;
    num[1] = (n / 10) % 10;
    num[0] = n % 10;
    
    int digitCount = num.length;
    // Leading zeros are dropped but at least one digit remains. For n=305, num is {5,0,3,0,...},
    // so digitCount ends at 3.
    while(digitCount > 1 && num[digitCount - 1] <= 0) {
      digitCount--;
    }
    
    // align 1 makes x the right edge and align 2 the centre; any other value keeps x as the left
    // edge. With 3 digits and gW=10, align 1 moves x left by 30 and align 2 by 15.
    if(align == 1) {
      x -= digitCount * gW;
    } else if(align == 2) {
      x -= digitCount * gW / align;
    }
    
    // each digit is cut out of a horizontal strip of glyphs
    for(int i = 0; i < digitCount; ++i) {
      g.setClip(x + i * gW, y, gW, glyphH);
      // Glyph d sits at d*gW in the strip, so shifting the image left by d*gW puts it under window
      // i; for the leading digit 3 the image starts at x-3*gW.
      g.drawImage(img, x + (i - num[digitCount - 1 - i]) * gW, y, g.TOP|g.LEFT);
    }
    
    setClipRect(g, 0, 0, 360, 360);
  }

  /**
   * clr is ARGB: a fully opaque colour uses fillRect, alpha 0 draws nothing, and any other alpha
   * goes through an RGB buffer drawn with alpha processing; an empty or negative size draws
   * nothing.
   */
  public static final void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int clr) {
    if(w <= 0 || h <= 0) {
      return;
    } else if((clr & 0xFF000000) == 0xFF000000) {
      g.setColor(clr);
      g.fillRect(x, y, w, h);
      return;
    } else if((clr & 0xFF000000) == 0x000000) {
      return;
    }
    
    int[] rgb = new int[w * h];
    rgb[0] = clr;
    int i = 1;

    // fill the buffer by doubling the already copied part
    for(int copyLen; i < rgb.length; i += copyLen) {
      copyLen = i;
      if(i + copyLen > rgb.length) {
        copyLen = rgb.length - i;
      }

      System.arraycopy(rgb, 0, rgb, i, copyLen);
    }

    g.drawRGB(rgb, 0, w, x, y, w, h, true);
  }

  
  /**
   * The case is stage + inSt, so inSt skips leading steps. Alpha repeats a 4-bit value in both
   * nibbles: tick 5 gives 15-5=10, i.e. 0xAA000000. Step 0 fades a black overlay from opaque to
   * clear, step 1 waits for periodElapsed(6) and ends there without a message, step 2 darkens to
   * opaque, and step 3 draws one opaque frame (tick is 0 again) and finishes.
   */
  public static final boolean runFadeScreen(Graphics g, boolean hasMessage, int inSt, int unused) {
    switch(stage + inSt) {
      case 0:
        fillTranslucentRect(g, 0, 0, 360, 360, ((15 - tick) << 28) | ((15 - tick) << 24));
        if(tick >= 15) {
          tick = 0;
          stage++;
        } else {
          tick++;
        }
        break;

      case 1:
        // Without a message the fade ends after the hold, skipping the darkening steps.
        if(ImageRenderer.periodElapsed(6)) {
          if(!hasMessage) {
            stage = 0;
            return true;
          } else {
            stage++;
          }
        }
        break;

      case 2:
        fillTranslucentRect(g, 0, 0, 360, 360, (tick << 28) | (tick << 24));
        if(tick >= 15) {
          tick = 0;
          stage++;
        } else {
          tick++;
        }
        break;

      case 3:
        fillTranslucentRect(g, 0, 0, 360, 360, ((15 - tick) << 28) | ((15 - tick) << 24));
        stage = 0;
        return true;
    }
    
    return false;
  }

  
  /**
   * Same four steps as runFadeScreen, but over a white 176x73 box at (x, y); the hold step always
   * continues to the darkening steps, and the width/height arguments and fadeOut play no part.
   */
  public static final boolean runFadeBox(Graphics g, boolean fadeOut, int inSt, int unused, int x, int y, int ignoredW, int ignoredH) {
    switch(stage + inSt) {
      case 0:
        fillTranslucentRect(g, x, y, 176, 73, 0xFFFFFF | ((15 - tick) << 28) | ((15 - tick) << 24));
        if(tick >= 15) {
          tick = 0;
          stage++;
        } else {
          tick++;
        }
        break;

      case 1:
        if(ImageRenderer.periodElapsed(6)) {
          stage++;
        }
        break;

      case 2:
        fillTranslucentRect(g, x, y, 176, 73, 0xFFFFFF | (tick << 28) | (tick << 24));
        if(tick >= 15) {
          tick = 0;
          stage++;
        } else {
          tick++;
        }
        break;

      case 3:
        // tick was reset to 0 by the previous step, so this last frame is the fully opaque white
        // box.
        fillTranslucentRect(g, x, y, 176, 73, 0xFFFFFF | ((15 - tick) << 28) | ((15 - tick) << 24));
        stage = 0;
        return true;
    }
    
    return false;
  }

  
  public static final void fillScreen(Graphics g, int clr) {
    g.setClip(0, 0, 360, 360);
    g.setColor(clr);
    g.fillRect(0, 0, 360, 360);
  }

  public static final void fillColorRect(Graphics g, int clr, int x, int y, int w, int h) {
    // Unlike fillScreen, the clip is left set to this rectangle afterwards.
    g.setClip(x, y, w, h);
    g.setColor(clr);
    g.fillRect(x, y, w, h);
  }

  
  public static final void setClipRect(Graphics g, int cx, int cy, int cw, int ch) {
    g.setClip(cx, cy, cw, ch);
  }

  public static final void resetClip(Graphics g) {
    g.setClip(0, 0, 360, 360);
  }
  
  public static final void drawBorderedBox(Graphics g, int x, int y, int w, int h, int clr, int bclr) {
    // x == -1 centres the box horizontally, e.g. w=100 gives x=130. The inner fill inset by 1
    // pixel leaves a 1-pixel border in clr.
    if(x == -1) {
      x = (360 - w) >> 1;
    }

    resetClip(g);

    g.setColor(clr);
    g.fillRect(x, y, w, h);
    
    g.setColor(bclr);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
  }

  public static final void drawFramedBox(Graphics g, int x, int y, int w, int h, int cOut, int cMid, int cIn) {
    // x == -1 gives 151, the integer centre of a 57-wide box on 360 pixels. The box size is fixed
    // at 57x39, and the three nested fills leave two 1-pixel rings.
    if(x == -1) {
      x = 151;
    }

    resetClip(g);

    g.setColor(cOut);
    g.fillRect(x, y, 57, 39);

    g.setColor(cMid);
    g.fillRect(x + 1, y + 1, 55, 37);

    g.setColor(cIn);
    g.fillRect(x + 2, y + 2, 53, 35);
  }

  /**
   * Each pixel becomes its brightest RGB channel, fully opaque, so source transparency is lost; on
   * any exception the source image itself is returned.
   */
  public static Image toGrayscale(Image srcImg) {
    int iw = srcImg.getWidth();
    int ih = srcImg.getHeight();
    Image newImg = null;
    
    try {
      int[] rgbData = new int[iw * ih];
      srcImg.getRGB(rgbData, 0, iw, 0, 0, iw, ih);
      
      int rgb;
      int red;
      int green;
      int blue;
      int gray;
      for (int i = 0, n = rgbData.length; i < n; ++i) {
        rgb = rgbData[i];
        

        red = (rgb >> 16) & 0xff;
        green = (rgb >> 8) & 0xff;
        blue = rgb & 0xff;
        
        // brightest channel, fully opaque
        gray = (red > green ? red : green) > blue ? (red > green ? red : green)
            : blue;
        
        rgbData[i] = (255 << 24) + (gray << 16) + (gray << 8) + gray;
      }
      
      newImg = Image.createRGBImage(rgbData, iw, ih, true);
    } catch (Exception e) {
      e.printStackTrace();
      newImg = srcImg;
    }
    
    return newImg;
  }

  
  /**
   * The target area is always the full 360x360 screen, whatever the earlier contents of params.
   */
  private static void setParams(boolean redir, int type, int col, int step, int count) {
    started = true;
    tDir = redir;
    params[0] = type;
    params[1] = 0;
    params[2] = 0;
    params[3] = 360;
    params[4] = 360;
    params[5] = col;
    params[6] = step;
    params[7] = count;
  }

  public static void startTransition() {
    setParams(true, tTable[ preset ][0],tTable[ preset ][1],tTable[ preset ][2],tTable[ preset ][3]);
  }

  public static void startRandomTransition() {
    preset = ImageRenderer.randomInt(tTable.length);
    setParams(false, tTable[ preset ][0],tTable[ preset ][1],tTable[ preset ][2],tTable[ preset ][3]);
  }

  // Draws one frame of the current transition; returns whether it is still running.
  public static boolean runTransitionStep(Graphics g) {
    // Every case returns false once finished and resets frame to 0; started stays true, so callers
    // stop on the return value.
    boolean running = started;
    boolean out = tDir;
    int id = params[ 0 ];
    int x = params[ 1 ];
    int y = params[ 2 ];
    int w = params[ 3 ];
    int h = params[ 4 ];
    int col = params[ 5 ];
    int stepSize = params[ 6 ];
    int count = params[ 7 ];

    switch( id ) {

      // Horizontal blinds: h/count bands each count pixels apart. Out shrinks every bar from count
      // to 0 and in grows it from 0; for row 0 (step 2, count 20) there are 18 bands and the
      // effect ends on the 11th call.
      case 0: {
        if( running == true ) {
          int heightPerRect = h / count;
          int heightPerLine = 0;

          if( out == true ) {
          heightPerLine = count - ( frame * stepSize );
          }
          else {
          heightPerLine = frame * stepSize;
          }
          
          g.setClip( x, y, w, h );

          for( int i = 0; i < heightPerRect; i++ ) {
            fillRectColor( g, x, y + ( i * count ), w, heightPerLine, col );
          }

          if( ( frame * stepSize ) < (count) ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }

        }
      } break;

      // Vertical blinds, the column form of case 0.
      case 1: {
        if( running == true ) {
          int widthPerRect = w / count;
          int widthPerLine = 0;

          if( out == true ) {
            widthPerLine = count - ( frame * stepSize );
          }
          else {
            widthPerLine = frame * stepSize;
          }
          
          g.setClip( x, y, w, h );

          for( int i = 0; i < widthPerRect; i++ ) {
            fillRectColor( g, x + ( i * count ), y, widthPerLine, h, col );
          }

          if( ( frame * stepSize ) < (count) ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }

        }
      } break;

      // Staggered bands: band i lags i frames behind band 0. Out centres bars in bands from the
      // top, and bands not yet reached stay wider than count. In grows bars from the bottom, and
      // negative heights draw nothing in MIDP fillRect. The effect ends when the last band
      // finishes: with 18 bands, step 2 and count 20 that is frame 28.
      case 2: {
        if( running == true ) {
          int heightPerRect = h / count;
          int heightPerLine = 0;
          int centerY = 0;

          g.setClip( x, y, w, h );

          if( out == true ) {
            centerY = count / 2;
            for( int i = 0; i < heightPerRect; i++ ) {
              heightPerLine = count - ( ( frame - i ) * stepSize );
              fillRectColor( g, 0, centerY + ( i * count ) - ( heightPerLine / 2 ), w, heightPerLine, col );
            }
          }
          else {
            centerY = h - count / 2;
            for( int i = 0; i < heightPerRect; i++ ) {
              heightPerLine = ( frame - i ) * stepSize;
              fillRectColor( g, 0, centerY - ( i * count ) - ( heightPerLine / 2 ), w, heightPerLine, col );
            }
          }
          
          if( ( ( frame - heightPerRect ) * stepSize ) < count ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }
        }
      } break;

      // Staggered columns, the horizontal form of case 2, with in starting from the right edge.
      case 3: {
        if( running == true ) {
          int widthPerRect = w / count;
          int widthPerLine = 0;
          int centerX = 0;

          g.setClip( x, y, w, h );
          
          if( out == true ) {
            centerX = count / 2;
            for( int i = 0; i < widthPerRect; i++ ) {
              widthPerLine = count - ( ( frame - i ) * stepSize );
              fillRectColor( g, x + centerX + ( i * count ) - ( widthPerLine / 2 ), y, widthPerLine, h, col );
            }
          }
          else {
            centerX = w - count / 2;
            for( int i = 0; i < widthPerRect; i++ ) {
              widthPerLine = ( frame - i ) * stepSize;
              fillRectColor( g, x + centerX - ( i * count ) - ( widthPerLine / 2 ), y, widthPerLine, h, col );
            }
          }
          
          if( ( ( frame - widthPerRect ) * stepSize ) < count ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }
        }
      } break;

      // Grid lines every count pixels in both directions, offset so the remainder of w/count and
      // h/count is split across both edges. Out thins the lines from count and in thickens them,
      // each kept even so they centre on the grid. The end test uses the column count: for row 4
      // (step 2, count 30) and 12 columns it ends at frame 27.
      case 4: {
        if( running == true ) {
          int widthPerRect = w / count;
          int heightPerRect = h / count;
          int widthPerLine = 0;
          int centerX = -( ( widthPerRect * count ) - w ) / 2;
          int centerY = -( ( heightPerRect * count ) - h ) / 2;
          int lineThickness = 0;

          if( out == true ) {
            lineThickness = count - ( frame * stepSize );
            if( lineThickness % 2 == 1 ) {
              lineThickness += 1;
            }
          }
          else {
            lineThickness = ( ( ( frame * stepSize ) / 2 ) << 1 );
          }
          
          g.setClip( x, y, w, h );

          for( int i = 0; i < widthPerRect + 1; i++ ) {
            fillRectColor( g, x + centerX + ( i * count ) - ( lineThickness / 2 ), y, lineThickness, h, col );
          }

          for( int i = 0; i < heightPerRect + 1; i++ ) {
            fillRectColor( g, x, y + centerY + ( i * count ) - ( lineThickness / 2 ), w, lineThickness, col );
          }

          if( ( ( frame - widthPerRect ) * stepSize ) < count ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }
        }
      } break;

      case 5: {
        // Tiles staggered by column.
        running = drawTiles( g, x, y, w, h, 0, count, stepSize, col, out, running );
      } break;

      case 6: {
        // Tiles staggered by row.
        running = drawTiles( g, x, y, w, h, 1, count, stepSize, col, out, running );
      } break;

      // Full-area fade where stepSize is the number of frames: for row 7, 255/20=12, so out starts
      // at alpha 240 and falls by 12 each frame, and in starts at 15 and rises. It ends when alpha
      // reaches 0 or 255, at frame 20. col must carry no alpha bits, since alpha is ORed into the
      // top byte.
      case 7: {
        if( running == true ) {
          int alpha = 0;

          if( out == true ) {
            alpha = ( ( stepSize - frame ) * ( 255 / stepSize ) );
          }
          else {
            alpha = 255 - ( ( stepSize - frame ) * ( 255 / stepSize ) );
          }

          if( alpha < 0 ) alpha = 0;
          if( alpha > 255 ) alpha = 255;

          g.setClip( x, y, w, h );
          fillTranslucentRect( g, x, y, w, h, col | ( alpha << 24 ) );

          if( alpha < 255 && alpha > 0 ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }
        }
      } break;
      
      // Clock wipe of count sectors starting at 12 o'clock (MIDP angle 90). The radius w/2+h/2
      // exceeds the half-diagonal, so the arcs cover the corners. Out shrinks each sector by
      // degree and in sweeps a growing arc ending at each sector start. For row 8 (count 4, step
      // 10) the sectors are 90 degrees and the effect ends at frame 9; for row 9 (60 degrees, step
      // 8) it ends at frame 8.
      case 8: {
        if( running == true ) {
          g.setClip( x, y, w, h );
          g.setColor( col );
          
          int radius = w / 2 + h / 2;
          int degree = frame * stepSize;

          for( int i = 0; i < count; i++ ) {
            if( out == true ) {
              g.fillArc( x + ( ( w / 2 ) - radius ), y + ( ( h / 2 ) - radius ), radius << 1, radius << 1, 90 + ( i * ( 360 / count ) ), (360 / count) - degree );
            }
            else {
              g.fillArc( x + ( ( w / 2 ) - radius ), y + ( ( h / 2 ) - radius ), radius << 1, radius << 1, 90 + ( i * ( 360 / count ) ) - degree, degree );
            }
          }

          if( ( frame * stepSize ) < ( 360 / count ) + (360 % count) ) {
            frame++;
          }
          else {
            frame = 0;
            running = false;
          }
        }
      } break;

    }

    return running;
  }

  
  // Grows or shrinks a grid of square tiles; mode 1 walks the grid column-first.
  private static boolean drawTiles(Graphics g, int x, int y, int w, int h, int mode, int tileSize, int stepSize, int color, boolean out, boolean active ) {
    // The extra row and column cover the remainder of w/tileSize. Column j lags j frames. Out
    // shrinks tiles centred on their cells from tileSize. In anchors the grid at the bottom-right
    // corner and grows tiles, with negative sides drawing nothing. Mode 1 swaps the axes, so the
    // lag runs down rows instead.
    if( active == true ) {
      int widthPerRect = w / tileSize + 1;
      int heightPerRect = h / tileSize + 1;

      if( mode == 0 ) {
        widthPerRect = w / tileSize + 1;
        heightPerRect = h / tileSize + 1;
      }
      else if( mode == 1 ) {
        heightPerRect = w / tileSize + 1;
        widthPerRect = h / tileSize + 1;
      }
      
      int centerX = 0;
      int centerY = 0;
      int side = 0;

      g.setClip( x, y, w, h );

      if( out == true ) {
        centerX = tileSize / 2;
        centerY = tileSize / 2;

        for( int j = 0; j < widthPerRect; j++ ) {
          for( int k = 0; k < heightPerRect; k++ ) {
            side = tileSize - ( ( frame - j ) * stepSize );

            if( mode == 0 ) {
              fillRectColor( g, x + centerX + ( j * tileSize ) - ( side / 2 ), y + centerY + ( k * tileSize ) - ( side / 2 ), side, side, color );
            }
            else if( mode == 1 ) {
              fillRectColor( g, x + centerX + ( k * tileSize ) - ( side / 2 ), y + centerY + ( j * tileSize ) - ( side / 2 ), side, side, color );
            }
          }
        }
      }
      else {
        centerX = w - tileSize / 2;
        centerY = h - tileSize / 2;
        
        for( int j = 0; j < widthPerRect; j++ ) {
          side = ( frame - j ) * stepSize;

          for( int k = 0; k < heightPerRect; k++ ) {

            if( mode == 0 ) {
              fillRectColor( g, x + centerX - ( j * tileSize ) - ( side / 2 ), y + centerY - ( k * tileSize ) - ( side / 2 ), side, side, color );
            }
            else if( mode == 1 ) {
              fillRectColor( g, x + centerX - ( k * tileSize ) - ( side / 2 ), y + centerY - ( j * tileSize ) - ( side / 2 ), side, side, color );
            }
          }
        }
      }

      // The effect keeps going until both axes finish: for 360/30+1 = 13 tiles and step 2 it ends
      // at frame 28.
      if( ( ( frame - widthPerRect ) * stepSize ) < tileSize || (  ( frame - heightPerRect ) * stepSize ) < tileSize ) {
        frame++;
      }
      else {
        frame = 0;
        active = false;
      }
    }

    return active;
  }

  private static void fillRectColor(Graphics graphics, int x, int y, int w, int h, int c) {
   graphics.setColor(c);
   graphics.fillRect(x, y, w, h); 
  }

}

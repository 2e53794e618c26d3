/*
 * Plays a frame-by-frame logo intro on a 360 by 360 area, and acts only when
 * GameState.buildVariant is 1. loadLogoImages fills the static Image fields from resources under
 * /gjlogo. runLogoAnimation is then called once per frame: it clears the screen, advances a static
 * frame counter and draws image pieces at fixed positions for that frame. releaseLogoImages nulls
 * the same fields and asks for garbage collection. Past frame 80 the animation writes hand-over
 * values into GameState and GameScreen.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LogoAnimation {
    private static int frameCounter = 0;
    private static int unusedCounter = 0;
    /**
     * Counts calls made while animationState is 1 and picks each frame's layout. Nothing in this
     * class resets it.
     */
    private static int animationFrame = 0;
    /**
     * 0 makes the next call draw only a black frame and move to 1. The static initializer sets it
     * to 0.
     */
    private static int animationState;

    private static Image logoMainImage;
    private static Image logoSmallImage;
    private static Image logoCenterImage;
    /**
     * Package-visible, unlike the other images. It is loaded and released here but not drawn by
     * this class.
     */
    static Image bboxImage;
    private static Image logoBackgroundImage;
    private static Image logoTitle1Image;
    private static Image logoTitle2Image;
    private static Image logoDownImage;
    private static Image logoMiddleImage;
    private static Image logoUpImage;

    /**
     * Returns false without drawing when buildVariant is not 1, otherwise true. Each call first
     * paints the whole 360 by 360 area black, so every frame is redrawn from scratch.
     */
    public static boolean runLogoAnimation() {
        int drawY;
        if (GameState.buildVariant != 1) {
            return false;
        }
        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, 360, 360);
        // State 0 spends exactly one call on the blank frame. All later calls fall into case 1.
        switch (animationState) {
            case 0:
                animationState = 1;
                break;
            case 1:
                // Frame 1 keeps this fixed y of 150. Frames 2 to 4 replace it with an offset from
                // the background's top edge.
                drawY = 150;
                // The background is centred on (180, 180) by subtracting half its size, with
                // anchor 0 meaning top-left. Unlike the other images it is used directly, so it
                // must be loaded before state 1 runs.
                GameState.graphics.drawImage(logoBackgroundImage, 180 - (logoBackgroundImage.getWidth() / 2), 180 - (logoBackgroundImage.getHeight() / 2), 0);
                // Incremented before the tests, so the first drawn frame is 1.
                animationFrame++;
                System.out.println(new StringBuffer("count = ").append(animationFrame).toString());
                if (animationFrame < 5) {
                    if (animationFrame == 2) {
                        // Example: for a background 40 pixels high the top is 160, so frame 2
                        // draws the main image at y 293 and both title images 7 lower, at 300.
                        drawY = 133 + (180 - (logoBackgroundImage.getHeight() / 2));
                    } else if (animationFrame == 3) {
                        drawY = 143 + (180 - (logoBackgroundImage.getHeight() / 2));
                    } else if (animationFrame == 4) {
                        drawY = 146 + (180 - (logoBackgroundImage.getHeight() / 2));
                    }
                    drawLogoImageIfLoaded(logoMainImage, 104, drawY);
                    drawLogoImageIfLoaded(logoTitle1Image, 157, drawY + 7);
                    drawLogoImageIfLoaded(logoTitle2Image, 208, drawY + 7);
                    // Frames 1 to 4 stop here, so none of the later layouts are drawn in them.
                    break;
                }
                // Frame 5 shows only the background.
                if (animationFrame <= 5) {
                    break;
                }
                // Frames 6 to 34 each have a hand-placed layout. Frame 9 matches no branch, so it
                // shows only the background.
                if (animationFrame == 6 || animationFrame == 10) {
                    drawLogoImageIfLoaded(logoDownImage, 155, 142);
                } else if (animationFrame == 7) {
                    drawLogoImageIfLoaded(logoMiddleImage, 155, 141);
                } else if (animationFrame == 8) {
                    drawLogoImageIfLoaded(logoUpImage, 155, 142);
                } else if (animationFrame == 11) {
                    drawLogoImageIfLoaded(logoMiddleImage, 155, 141);
                    drawLogoImageIfLoaded(logoUpImage, 207, 142);
                } else if (animationFrame == 12) {
                    drawLogoImageIfLoaded(logoUpImage, 155, 141);
                    drawLogoImageIfLoaded(logoMiddleImage, 207, 142);
                } else if (animationFrame == 13) {
                    drawLogoImageIfLoaded(logoDownImage, 103, 142);
                    drawLogoImageIfLoaded(logoUpImage, 207, 142);
                } else if (animationFrame == 14) {
                    drawLogoImageIfLoaded(logoMiddleImage, 103, 141);
                    drawLogoImageIfLoaded(logoDownImage, 155, 142);
                } else if (animationFrame == 15) {
                    drawLogoImageIfLoaded(logoUpImage, 103, 142);
                    drawLogoImageIfLoaded(logoMiddleImage, 155, 141);
                    drawLogoImageIfLoaded(logoDownImage, 207, 142);
                } else if (animationFrame == 16) {
                    drawLogoImageIfLoaded(logoUpImage, 155, 142);
                    drawLogoImageIfLoaded(logoMiddleImage, 207, 141);
                } else if (animationFrame == 17) {
                    drawLogoImageIfLoaded(logoDownImage, 103, 142);
                    drawLogoImageIfLoaded(logoUpImage, 207, 142);
                } else if (animationFrame == 18) {
                    drawLogoImageIfLoaded(logoMiddleImage, 103, 141);
                    drawLogoImageIfLoaded(logoDownImage, 155, 142);
                } else if (animationFrame == 19) {
                    drawLogoImageIfLoaded(logoUpImage, 103, 142);
                    // The main image enters at frame 19 at y 160. It rises to 148 by frame 24 and
                    // then stays at 150.
                    drawLogoImageIfLoaded(logoMainImage, 157, 160);
                    drawLogoImageIfLoaded(logoDownImage, 207, 142);
                } else if (animationFrame == 20) {
                    drawLogoImageIfLoaded(logoMainImage, 157, 157);
                    drawLogoImageIfLoaded(logoMiddleImage, 207, 141);
                } else if (animationFrame == 21) {
                    drawLogoImageIfLoaded(logoDownImage, 103, 142);
                    drawLogoImageIfLoaded(logoMainImage, 157, 153);
                    drawLogoImageIfLoaded(logoUpImage, 207, 142);
                } else if (animationFrame == 22) {
                    drawLogoImageIfLoaded(logoMiddleImage, 103, 141);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                } else if (animationFrame == 23) {
                    drawLogoImageIfLoaded(logoUpImage, 103, 142);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoDownImage, 207, 142);
                } else if (animationFrame == 24) {
                    drawLogoImageIfLoaded(logoMainImage, 157, 148);
                    drawLogoImageIfLoaded(logoMiddleImage, 207, 141);
                } else if (animationFrame == 25) {
                    // The centre image starts at y 165 and moves to 146 by frame 29. It comes back
                    // to 150 at frame 31 and stays there.
                    drawLogoImageIfLoaded(logoCenterImage, 104, 165);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoUpImage, 207, 142);
                } else if (animationFrame == 26) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 162);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                } else if (animationFrame == 27) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 152);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoDownImage, 207, 142);
                } else if (animationFrame == 28) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 150);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoMiddleImage, 207, 141);
                } else if (animationFrame == 29) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 146);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoUpImage, 207, 142);
                } else if (animationFrame == 30) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 148);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                } else if (animationFrame == 31) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 150);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    // The small image rises from y 170 to 153 over frames 31 to 34. From frame 35
                    // it is held at 155.
                    drawLogoImageIfLoaded(logoSmallImage, 207, 170);
                } else if (animationFrame == 32) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 150);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoSmallImage, 207, 167);
                } else if (animationFrame == 33) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 150);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoSmallImage, 207, 160);
                } else if (animationFrame == 34) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 150);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoSmallImage, 207, 153);
                } else if (animationFrame > 34 && animationFrame <= 80) {
                    drawLogoImageIfLoaded(logoCenterImage, 104, 150);
                    drawLogoImageIfLoaded(logoMainImage, 157, 150);
                    drawLogoImageIfLoaded(logoSmallImage, 207, 155);
                } else if (animationFrame > 80) {
                    // Logo finished: hand over to the next screen
                    GameState.screenState = 6;
                    // These assignments run on the call where animationFrame reaches 81. That
                    // frame shows only the background, and the method still returns true.
                    GameScreen.filmScene = 5;
                    GameScreen.counter = 0;
                    GameState.subState = 0;
                    GameScreen.currentState = 0;
                    break;
                }
        }
        return true;
    }

    /**
     * Returns false without loading when buildVariant is not 1. Otherwise it returns true even if
     * a load failed.
     */
    public static boolean loadLogoImages() {
        if (GameState.buildVariant != 1) {
            return false;
        }
        // Collects garbage first, to free memory before the PNGs are decoded.
        System.gc();
        System.out.println("22");
        // All loads share one try block, so a failure skips every later load. Fields that were
        // never loaded stay null, and drawLogoImageIfLoaded skips null images.
        try {
            // The numbered prints are progress markers that show in the log which load was
            // reached.
            System.out.println("1");
            logoMainImage = Image.createImage("/gjlogo/logo_m.png");
            System.out.println("2");
            logoSmallImage = Image.createImage("/gjlogo/logo_s.png");
            System.out.println("3");
            logoCenterImage = Image.createImage("/gjlogo/logo_c.png");
            System.out.println("4");
            bboxImage = Image.createImage("/gjlogo/bbox.png");
            System.out.println("5");
            logoBackgroundImage = Image.createImage("/gjlogo/logo_bg.png");
            logoTitle1Image = Image.createImage("/gjlogo/logo_t1.png");
            logoTitle2Image = Image.createImage("/gjlogo/logo_t2.png");
            logoUpImage = Image.createImage("/gjlogo/logo_up.png");
            logoMiddleImage = Image.createImage("/gjlogo/logo_middle.png");
            logoDownImage = Image.createImage("/gjlogo/logo_down.png");
            // This image is decoded, but the result is not stored in any field.
            Image.createImage("/gjlogo/red.png");
            System.out.println("6");
        } catch (IOException e) {
            // The exception is only printed, so the caller cannot tell that loading failed.
            System.out.println(new StringBuffer("ddddddddddddd = ").append(e).toString());
        }
        return true;
    }

    /**
     * Clears all ten image fields, including the package-visible bboxImage, without checking
     * buildVariant. It does not reset animationFrame or animationState.
     */
    public static void releaseLogoImages() {
        logoMainImage = null;
        logoSmallImage = null;
        logoCenterImage = null;
        bboxImage = null;
        logoBackgroundImage = null;
        logoTitle1Image = null;
        logoTitle2Image = null;
        logoUpImage = null;
        logoMiddleImage = null;
        logoDownImage = null;
        // Runs after the fields are nulled, so the images are no longer referenced from this
        // class.
        System.gc();
    }

    /**
     * Lets a frame go on when an optional piece failed to load. A null image is skipped instead of
     * being passed to drawImage.
     */
    private static void drawLogoImageIfLoaded(Image img, int x, int y) {
        if (img != null) {
            GameState.graphics.drawImage(img, x, y, 0);
        }
    }

    static {
        // Builds a GameScreen when this class is first initialized, before any of its methods run.
        // The instance is not kept.
        new GameScreen();
        animationState = 0;
    }
}

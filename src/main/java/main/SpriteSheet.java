/*
 * Holds one sprite set read from a stream: source rectangles in an image, frames built from parts
 * that reference those rectangles, and animation sequences of frame and duration pairs. load fills
 * the tables, bindImage later attaches the image from GameScreen.actorImages by the stored index,
 * and MapView draws the parts and steps the sequences through getFrame. Each sheet also keeps a
 * ring of 15 floating damage numbers.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    Image image;

    private int imageIndex = -1;

    short[] sourceRects;

    short[] frameOffsets;

    short[][] frameData;

    short[][] animFrames;

    short[] frameCounts;

    short[] seqMotion;

    /**
     * Each row holds screen x, screen y, age, value, a large flag (1 or 0) and an active flag (1
     * or 0).
     */
    int[][] damageNumbers = new int[15][6];

    int damageNumberCount = 0;

    public SpriteSheet() {
    }

    /**
     * Reads big-endian shorts in a fixed order that must match the data: one skipped short; the
     * rectangle count and four shorts per rectangle; the frame count, then for each frame its part
     * count, four shorts per part and eight offset shorts; and last the sequence count, then for
     * each sequence its step count, two shorts per step and four motion shorts.
     */
    public final void load(DataInputStream dataInputStream, int imageIndex) throws IOException {
        this.imageIndex = imageIndex;
        dataInputStream.readShort();
        this.sourceRects = new short[dataInputStream.readShort() << 2];
        for (int i = 0; i < this.sourceRects.length; i++) {
            this.sourceRects[i] = dataInputStream.readShort();
        }
        short frameTotal = dataInputStream.readShort();
        this.frameOffsets = new short[frameTotal << 3];
        this.frameData = new short[frameTotal][];
        for (int i = 0; i < frameTotal; i++) {
            short partCount = dataInputStream.readShort();
            this.frameData[i] = new short[partCount << 2];
            for (int k = 0; k < this.frameData[i].length; k++) {
                this.frameData[i][k] = dataInputStream.readShort();
            }
            for (int k = 0; k < 8; k++) {
                this.frameOffsets[(i << 3) + k] = dataInputStream.readShort();
            }
        }
        short sequenceTotal = dataInputStream.readShort();
        this.frameCounts = new short[sequenceTotal];
        this.animFrames = new short[sequenceTotal][];
        this.seqMotion = new short[sequenceTotal << 2];
        for (int i = 0; i < sequenceTotal; i++) {
            short frameCount = dataInputStream.readShort();
            this.frameCounts[i] = frameCount;
            this.animFrames[i] = new short[frameCount << 1];
            for (int k = 0; k < this.animFrames[i].length; k++) {
                this.animFrames[i][k] = dataInputStream.readShort();
            }
            for (int k = 0; k < 4; k++) {
                this.seqMotion[(i << 2) + k] = dataInputStream.readShort();
            }
        }
    }

    final boolean bindImage() {
        this.image = GameScreen.actorImages[this.imageIndex];
        return true;
    }

    /**
     * Returns the even entry of the step's pair, which is its frame index, or -1 when the sequence
     * or step is out of range.
     */
    public final int getFrame(int sequence, int frame) {
        if (sequence < 0 || sequence >= this.frameCounts.length) {
            return -1;
        }
        if (frame < 0 || frame >= this.frameCounts[sequence]) {
            return -1;
        }
        return this.animFrames[sequence][frame << 1];
    }

    /**
     * Writes to the next ring slot, wrapping after 15; if that slot is still active, the number is
     * dropped and the count does not move. Positions are stored relative to the current scroll, so
     * the number stays fixed on screen as the view moves.
     */
    final void addDamageNumber(int x, int y, int value, boolean large) {
        if (this.damageNumberCount >= this.damageNumbers.length) {
            this.damageNumberCount = 0;
        }
        if (this.damageNumbers[this.damageNumberCount][5] == 0) {
            this.damageNumbers[this.damageNumberCount][0] = x - GameState.scrollX;
            this.damageNumbers[this.damageNumberCount][1] = (y - GameState.scrollY) - 6;
            this.damageNumbers[this.damageNumberCount][2] = 0;
            this.damageNumbers[this.damageNumberCount][3] = value;
            this.damageNumbers[this.damageNumberCount][4] = large ? 1 : 0;
            this.damageNumbers[this.damageNumberCount][5] = 1;
            this.damageNumberCount++;
        }
    }

    final void clearDamageNumbers() {
        for (int i = 0; i < this.damageNumbers.length; i++) {
            this.damageNumbers[i][5] = 0;
            this.damageNumberCount = 0;
        }
    }
}

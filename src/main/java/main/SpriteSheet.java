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

    short[] seqRects;

    int[][] hudEntries = new int[15][6];

    int hudCount = 0;

    public SpriteSheet() {
    }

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
        this.seqRects = new short[sequenceTotal << 2];
        for (int i = 0; i < sequenceTotal; i++) {
            short frameCount = dataInputStream.readShort();
            this.frameCounts[i] = frameCount;
            this.animFrames[i] = new short[frameCount << 1];
            for (int k = 0; k < this.animFrames[i].length; k++) {
                this.animFrames[i][k] = dataInputStream.readShort();
            }
            for (int k = 0; k < 4; k++) {
                this.seqRects[(i << 2) + k] = dataInputStream.readShort();
            }
        }
    }

    final boolean bindImage() {
        this.image = GameScreen.actorImages[this.imageIndex];
        return true;
    }

    public final int getFrame(int sequence, int frame) {
        if (sequence < 0 || sequence >= this.frameCounts.length) {
            return -1;
        }
        if (frame < 0 || frame >= this.frameCounts[sequence]) {
            return -1;
        }
        return this.animFrames[sequence][frame << 1];
    }

    final void addHudEntry(int x, int y, int value, boolean large) {
        if (this.hudCount >= this.hudEntries.length) {
            this.hudCount = 0;
        }
        if (this.hudEntries[this.hudCount][5] == 0) {
            this.hudEntries[this.hudCount][0] = x - GameState.lives;
            this.hudEntries[this.hudCount][1] = (y - GameState.coins) - 6;
            this.hudEntries[this.hudCount][2] = 0;
            this.hudEntries[this.hudCount][3] = value;
            this.hudEntries[this.hudCount][4] = large ? 1 : 0;
            this.hudEntries[this.hudCount][5] = 1;
            this.hudCount++;
        }
    }

    final void clearHudEntries() {
        for (int i = 0; i < this.hudEntries.length; i++) {
            this.hudEntries[i][5] = 0;
            this.hudCount = 0;
        }
    }
}

/*
 * Plays frame sequences from shared AnimationData. The constructor acquires the data from
 * AnimationLoader by name and sizes one frame counter and one done flag per sequence. draw
 * resolves a sequence's current frame to a frame record and draws each of its parts, either as a
 * pre-cut part image or as a transformed region of a source image, then marks the frame done.
 * advance steps to the next frame only after that mark. getBox reads a collision box of the
 * current frame into the shared frameBuffer, and release hands the data back to the loader.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    private AnimationData data;
    private String name;

    public short[] frameBuffer = new short[5];
    private int[] frameIndex; //每个动画播放到的帧
    public boolean[] frameDone; //标志是否可以使用当前帧了，也就是当前帧是否已经绘制完毕
    public boolean showBoxes; //是否显示矩形框
    public ImageTransform transform = new ImageTransform();
    private boolean indexed;    //图片是不是已经被切割成一张一张的了，也就是是否是索引图片
    private Hashtable imageMap;      //图片替换Image->Image

    /**
     * The counters are sized from sequenceStart, so each sequence index has its own frame
     * position, starting at frame 0, and its own done flag.
     */
    public Animation(String name,String path) {
        this.name = name;
        data = AnimationLoader.acquireSprite(name,path);
        frameIndex = new int[data.sequenceStart.length];
        frameDone = new boolean[frameIndex.length];
    }

    public final void release() {
        AnimationLoader.releaseSprite(name);
        data = null;
        name = null;
        frameBuffer = null;
    }

    //由动作帧号序号找到对应的第boxIndex个碰撞块
    private short[] computeBox(int sequenceIndex,int frameIndex,int boxIndex,int x,int y) {
        if ((sequenceIndex < 0) || (sequenceIndex > data.frameCount.length)) {
            DeviceCanvas.getInstance().log("不存在的动画档");
            return null;
        }
        if (data.sequenceStart[sequenceIndex] + frameIndex > (data.frameSequence.length - 1)) {
            DeviceCanvas.getInstance().log("不存在的动画桢");
            return null;
        }
        // The byte is masked to read as 0 to 255. For example, sequenceStart[2]=10 and frameIndex
        // 3 read frameSequence[13], and a stored -56 becomes frame record 200.
        int frameIndexHash = (data.frameSequence[data.sequenceStart[sequenceIndex] + frameIndex] & 0xFF);
        if (boxIndex < data.boxCount[frameIndexHash]) {
            int partIndex = data.boxStart[frameIndexHash] + boxIndex;
            // Each box is 5 shorts: x, y, width, height, id. For example, boxStart 4 and boxIndex
            // 1 give partIndex 5, so boxes[25..29] are read. Only x and y are shifted by the given
            // position.
            frameBuffer[0] = (short) (data.boxes[partIndex * 5 + 0] + x); //坐标偏移
            frameBuffer[1] = (short) (data.boxes[partIndex * 5 + 1] + y);
            frameBuffer[2] = data.boxes[partIndex * 5 + 2];	//获取碰撞块尺寸
            frameBuffer[3] = data.boxes[partIndex * 5 + 3];
            frameBuffer[4] = data.boxes[partIndex * 5 + 4];	//获取碰撞块ID
        } else {
            DeviceCanvas.getInstance().log("不存在的碰撞块");
            return null;
        }
        // The same frameBuffer array is returned on every call, so the next getBox or computeBox
        // overwrites what a caller still holds.
        return frameBuffer;
    }

    //由动作ID自动到当前动作帧找到对应的第boxIndex个碰撞块
    public final short[] getBox(int sequenceIndex,int boxIndex,int baseX,int baseY) {
        // The box comes from whatever frame the sequence's counter currently points at.
        return computeBox(sequenceIndex,frameIndex[sequenceIndex],boxIndex,baseX,baseY);
    }

    public final void draw(Graphics g,int sequenceIndex,int baseX,int baseY,boolean flip) {
        if ((sequenceIndex < 0) || (sequenceIndex > data.frameCount.length)) {
            DeviceCanvas.getInstance().log("不存在的动画档：" + sequenceIndex);
            return;
        }
        if (sequenceIndex >= data.sequenceStart.length) {
            return;
        }
        //动作帧哈希值，通过这个值去找虚拟帧号(部件范围)
        int frameIndexHash = (data.frameSequence[data.sequenceStart[sequenceIndex] + frameIndex[sequenceIndex]] & 0xFF);
        // Each part of the frame record takes 3 shorts in partOffsets: x offset, y offset, image
        // source. For example, partStart 12 makes part i=1 read partOffsets[39..41].
        for (byte i = 0; i < data.partCount[frameIndexHash]; i++) { //遍历每个部件
            int partIndex = (data.partStart[frameIndexHash] + i);
            int offsetX,offsetY;
            if (flip) {
                // When flipped, the x offset is mirrored around baseX, and the RIGHT anchor below
                // puts the part's right edge on that mirrored point.
                offsetX = -data.partOffsets[partIndex * 3 + 0] + baseX;
                offsetY = data.partOffsets[partIndex * 3 + 1] + baseY;
            } else {
                offsetX = data.partOffsets[partIndex * 3 + 0] + baseX;
                offsetY = data.partOffsets[partIndex * 3 + 1] + baseY;
            }
            //当前部件的零碎位图源(实帧号或虚帧号)
            if (indexed) {//片索引
                int realFrameIndex = (data.partOffsets[partIndex * 3 + 2] & 0xFF);//当前部件的零碎位图源(实帧号)
                if (flip) {
                    g.drawImage(data.partImages[realFrameIndex],offsetX,offsetY,
                            Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawImage(data.partImages[realFrameIndex],offsetX,offsetY,Graphics.LEFT | Graphics.TOP);
                }
            } else {
                // The source value selects a 6-short region record: image index, x, y, w, h,
                // transform. A value of 3 reads frameParts[18..23].
                int realFrameIndex = data.partOffsets[partIndex * 3 + 2] * 6; //当前部件的零碎位图源(虚帧号)
                int trans = data.frameParts[realFrameIndex + 5];
                int anchor = Graphics.LEFT | Graphics.TOP;
                if (flip) {
                    anchor = Graphics.RIGHT | Graphics.TOP;//水平翻转一下
                    // XOR 2 pairs the transform codes 0↔2, 1↔3, 4↔6 and 5↔7. So a horizontal flip
                    // is added to or removed from the region's own transform.
                    trans ^= 2;
                }
                Image image = data.images[data.frameParts[realFrameIndex + 0]];
                // When a replacement map is set, the source image is swapped for its mapped entry.
                if (imageMap != null) {
                    image = (Image) imageMap.get(image);
                }
            	try{
            		// An exception while drawing a part is swallowed, so that part is skipped and
            		// the loop goes on to the next one.
            		ImageTransform.drawTransformed(g,
            			image,
            			data.frameParts[realFrameIndex + 1],
                        data.frameParts[realFrameIndex + 2],
                        data.frameParts[realFrameIndex + 3],
                        data.frameParts[realFrameIndex + 4],
                        trans,
                        offsetX,
                        offsetY,
                        anchor);
            	}catch(Exception e){
            	}
            }
        }
        if (showBoxes) {
            drawBoxes(g,frameIndexHash,baseX,baseY);
        }
        // advance checks this flag, so a sequence only moves past a frame that has been drawn.
        frameDone[sequenceIndex] = true;
    }

    public final int advance(int sequenceIndex) {
        // The flag is cleared only on wrap-around. For example, frameCount 4 at index 3 steps to
        // 4, which resets the index to 0 and needs another draw before it moves again.
        if (frameDone[sequenceIndex]) {
            frameIndex[sequenceIndex]++;
            if (frameIndex[sequenceIndex] >= data.frameCount[sequenceIndex]) {
                frameIndex[sequenceIndex] = 0;
                frameDone[sequenceIndex] = false;
            }
        }
        return frameIndex[sequenceIndex];
    }

    public final void setFrame(int sequenceIndex,int frameIndex) {
        if (this.frameIndex[sequenceIndex] >= data.frameCount[sequenceIndex]) {
            this.frameIndex[sequenceIndex] = 0;
        }
        this.frameIndex[sequenceIndex] = frameIndex;
        // Clearing the flag keeps the chosen frame until it has been drawn once.
        frameDone[sequenceIndex] = false;
    }

    public final boolean isLastFrame(int sequenceIndex) {
        // For example, frameCount 4 gives true only at index 3.
        if (frameIndex[sequenceIndex] == (data.frameCount[sequenceIndex] - 1)) {
            return true;
        }
        return false;
    }

    private void drawBoxes(Graphics g,int frameIndexHash,int baseX,int baseY) { //参考用的绿框
        g.setColor(0x00FF00);
        int boxStart = data.boxStart[frameIndexHash];
        int boxCount = data.boxCount[frameIndexHash];
        int boxPos = boxStart * 5; //每个碰撞块占5个数据
        for (int i = 0; i < boxCount; i++) {
            g.drawRect(data.boxes[boxPos + 0] + baseX,data.boxes[boxPos + 1] + baseY,data.boxes[boxPos + 2],
                    data.boxes[boxPos + 3]);
            boxPos += 5;
        }
    }
}

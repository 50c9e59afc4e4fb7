/*
 * Parses a binary animation file into linked parallel arrays. load reads a block count, then a
 * type byte and a short length for each block. It sends each known type to its reader and skips
 * the rest by length. The arrays chain together: sequenceStart and frameCount pick a run in
 * frameSequence. Its unsigned bytes index the per-frame tables partStart/partCount and
 * boxStart/boxCount. Those point into partOffsets (3 shorts per part) and boxes (5 shorts per
 * box). The third partOffsets field then selects a 6-short region record in frameParts. The shared
 * reader is reset and dropped once every block has been read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class AnimationData {
    public String[] imageNames;
    public Image[] images;

    public short[] frameParts;
    public byte[] partCount;
    public short[] partStart;
    public short[] partOffsets;

    public byte[] boxCount;
    public short[] boxStart;
    public short[] boxes;

    public short[] frameCount;
    public short[] sequenceStart;
    public byte[] frameSequence;

    public Image[] partImages; //片图片缓存
    public ByteReader reader; //输入管道
    public String basePath;

    public static AnimationData load(String path,String basePath) {
        AnimationData p = new AnimationData();
        p.basePath = basePath;
        p.reader = new ByteReader(path);//读进内存来解析
        // The block count is a signed byte, so the loop handles at most 127 blocks.
        byte blockCount = p.reader.readByte();//类型数
        for (byte i = 0; i < blockCount; i++) {
            byte type = p.reader.readByte();
            // The length is used only to skip image blocks and unknown block types. The other
            // readers consume exactly their own fields.
            short length = p.reader.readShort();
            switch (type) {
                case (byte) -94:
                    readParts(p);
                    break;
                case (byte) -95:
                    readFrames(p);
                    break;
                case (byte) -93:
                    readSequences(p);
                    break;
                case (byte) -96:
                    // The image block reads through its own stream, so the shared reader skips it
                    // by its length.
                    readImages(p,length);
                    p.reader.skip(length);
                    break;
                default:
                    p.reader.skip(length);
            }
        }
        p.reader.reset();
        p.reader = null;
        return p;
    }

    private static void readFrames(AnimationData p) {
        // Each region record is 6 shorts: image index, source x, source y, width, height,
        // transform. For example, 10 regions allocate 60 entries.
        int frameCount = p.reader.readShort() * 6;//帧数
        boolean wideCoords = false;//大版本标志：x,y用short存
        // A flag byte of 1 stores source x and y as shorts. Any other value stores them as
        // unsigned bytes from 0 to 255, so an x of 300 needs the wide form.
        if (p.reader.readByte() == 1) {
        	wideCoords = true;
        }
        p.frameParts = new short[frameCount];
        for (short i = 0; i < p.frameParts.length; ++i) {
            if ((i % 6 == 1)//源图中的x,y
                  || (i % 6 == 2)) {
              if (wideCoords)
              {
                  p.frameParts[i] = p.reader.readShort();
              }
              else
              {
                  p.frameParts[i] = (short) (p.reader.readByte() & 0xFF);
              }
            } else {//image,w,h,transform
                // Image index, width, height and transform are always unsigned bytes, which caps
                // each of them at 255.
                p.frameParts[i] = (short) (p.reader.readByte() & 0xFF);
            }
        }
    }

    private static void readParts(AnimationData p) {
        // Each frame record is read as partStart short, partCount byte, boxStart short, boxCount
        // byte. These are indexed by the masked values in frameSequence.
        short frameTotal = p.reader.readShort();//帧记录数

        p.partStart = new short[frameTotal];
        p.partCount = new byte[frameTotal];
        p.boxCount = new byte[frameTotal];
        p.boxStart = new short[frameTotal];
        for (int i = 0; i < frameTotal; i++) {
            p.partStart[i] = p.reader.readShort();
            p.partCount[i] = p.reader.readByte();
            p.boxStart[i] = p.reader.readShort();
            p.boxCount[i] = p.reader.readByte();
        }
        // A short part count is followed by 3 shorts per part, stored flat in partOffsets.
        p.partOffsets = new short[(p.reader.readShort() * 3)];
        for (int i = 0; i < p.partOffsets.length; i += 3) {
            p.partOffsets[i + 0] = p.reader.readShort();//offsetx
            p.partOffsets[i + 1] = p.reader.readShort();//offsety
            p.partOffsets[i + 2] = p.reader.readShort();//image index
        }

        p.boxes = new short[(p.reader.readShort() * 5)];
        for (int i = 0; i < p.boxes.length; i += 5) {
            p.boxes[i + 0] = p.reader.readShort();//坐标x
            p.boxes[i + 1] = p.reader.readShort();//坐标y
            // Box width and height are unsigned bytes from 0 to 255. The type byte stays signed.
            p.boxes[i + 2] = (short) (p.reader.readByte() & 0xFF);//宽度
            p.boxes[i + 3] = (short) (p.reader.readByte() & 0xFF);//高度
            p.boxes[i + 4] = (short) p.reader.readByte();//类型
        }
    }

    private static void readImages(AnimationData p,int length) {
        // This stream reads reader.data from the current position for length bytes and leaves the
        // shared reader's position unchanged.
        ByteArrayInputStream bais = new ByteArrayInputStream(p.reader.data,p.reader.position,length);
        DataInputStream dis = new DataInputStream(bais);
        try {
            byte count = dis.readByte();
            p.imageNames = new String[count];
            p.images = new Image[count];
            for (byte i = 0; i < count; i++) {
                p.imageNames[i] = dis.readUTF();
                DeviceCanvas.getInstance().log(p.imageNames[i]);
            }
            for (int i = 0; i < count; i++) {
                // Each image is fetched by basePath followed by its name. All names are read
                // before any image is loaded.
                p.images[i] = AnimationLoader.getImage(new StringBuffer().append(p.basePath).append(p.imageNames[i]).toString());
            }
            bais.close();
            dis.close();
        } catch (Exception e) {
            // An exception here is only printed. Arrays already allocated keep null entries for
            // any names or images not yet reached.
            e.printStackTrace();
        }
    }

    private static void readSequences(AnimationData p) {
        short sequenceTotal = p.reader.readShort();//动画档总数
        p.sequenceStart = new short[sequenceTotal];
        p.frameCount = new short[sequenceTotal];
        for (int i = 0; i < sequenceTotal; i++) {
            p.sequenceStart[i] = p.reader.readShort();
            p.frameCount[i] = p.reader.readShort();
        }
        short stepTotal = p.reader.readShort();
        p.frameSequence = new byte[stepTotal];
        for (int i = 0; i < stepTotal; i++) {
            // These bytes are stored signed. Animation masks them with 0xFF to get frame record
            // indices.
            p.frameSequence[i] = p.reader.readByte();
        }
    }

    /**
     * Instances come only from load.
     */
    private AnimationData() {
    }
}

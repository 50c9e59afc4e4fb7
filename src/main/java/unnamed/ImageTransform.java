/*
 * Draws a w×h region at (x,y) of a source image, flipped or rotated, at an anchored point. The
 * anchor is first turned into a top-left corner. The frame data's transform code, 0 to 7, is then
 * mapped to DirectGraphics flip/rotate flags. The caller's clip is saved, the clip is narrowed to
 * the destination rectangle, and the whole source image is drawn offset so that only the wanted
 * region shows through. The clip is then restored.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransform {

    //从源图中截取(x,y,w,h)区域，按变换编号翻转/旋转后画到(anchorX,anchorY)
    public static void drawTransformed(Graphics g,Image src,int x,int y,int w,int h,int transform,int anchorX,int anchorY,int anchor) {
        // HCENTER and RIGHT shift left by half or all of the width, VCENTER and BOTTOM shift up by
        // half or all of the height, so the rest works from a top-left corner.
        if ((anchor & Graphics.HCENTER) != 0) {
            anchorX -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            anchorX -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            anchorY -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            anchorY -= h;
        }
        //把帧数据中的变换编号换成DirectGraphics的翻转/旋转值
        switch (transform) {
            // Codes outside 0 to 7 keep their raw value.
            case 0: transform = 0;
                break;
            case 1: transform = DirectGraphics.FLIP_VERTICAL;
                break;
            case 2: transform = DirectGraphics.FLIP_HORIZONTAL;
                break;
            case 3: transform = DirectGraphics.ROTATE_180;
                break;
            case 4: transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
                break;
            case 5: transform = DirectGraphics.ROTATE_270;
                break;
            case 6: transform = DirectGraphics.ROTATE_90;
                break;
            case 7: transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
                break;
            default:
        }
        // setClip replaces the caller's clip, so it is saved here and restored after drawing.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipWidth = g.getClipWidth();
        int savedClipHeight = g.getClipHeight();
		
        int correctClipX = 0;
        int correctClipY = 0;
		
        switch (transform) {
            case 0:
                // For example, a region at x=16, y=8 with its corner at (100,50) draws the image
                // at (84,42). Source pixel (16,8) then lands on (100,50) inside the w×h clip.
                correctClipX = -x;
                correctClipY = -y;
                g.setClip(anchorX, anchorY, w, h);
                break;
            case DirectGraphics.ROTATE_90:
                correctClipX = -y;
                correctClipY = -src.getWidth() + w + x;
                // A quarter turn swaps the region's dimensions, so the clip is h wide and w tall.
                g.setClip(anchorX, anchorY, h, w);
                break;
            case DirectGraphics.ROTATE_180:
                // After a half turn the region's left edge sits at srcWidth-(x+w). With srcWidth
                // 64, x 16 and w 16 that is 32, so the image shifts left by 32.
                correctClipX = -src.getWidth() + w + x;
                correctClipY = -src.getHeight() + h + y;
                g.setClip(anchorX, anchorY, w, h);
                break;
            case DirectGraphics.ROTATE_270:
                correctClipX = -src.getHeight() + y + h;
                correctClipY = -x;
                g.setClip(anchorX, anchorY, h, w);
                break;
            case DirectGraphics.FLIP_HORIZONTAL:
                correctClipX = x + w - src.getWidth();
                correctClipY = -y;
                g.setClip(anchorX, anchorY, w, h);
                break;
            case DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90:
                correctClipX = y + h - src.getHeight();
                correctClipY = x + w - src.getWidth();
                g.setClip(anchorX, anchorY, h, w);
                break;
            case DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270:
                correctClipX = -y;
                correctClipY = -x;
                g.setClip(anchorX, anchorY, h, w);
                break;
            case DirectGraphics.FLIP_VERTICAL:
                correctClipX = -x;
                correctClipY = y + h - src.getHeight();
                g.setClip(anchorX, anchorY, w, h);
                break;
            default:
        }
		
        // The identity case uses plain Graphics.drawImage. Every other mapped transform goes
        // through DirectGraphics with the same offset position.
        if (transform == 0) {
            g.drawImage(src,anchorX + correctClipX,anchorY + correctClipY,0);
        } else {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(src,anchorX + correctClipX,anchorY + correctClipY,0,transform);
        }
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }
}

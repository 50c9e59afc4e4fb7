/*
 * Static helpers used across the game: random numbers, image loading by file extension, rectangle
 * tests, digit drawing, text wrapping and a small text-config toolkit. readTextResource reads
 * config text whole, getSection or getSectionLines cut it into blocks, and getConfigValue looks up
 * key=value lines in them. getConfigValues and getConfigInts split those values further on commas.
 * The random generator and the digit buffer are static and shared by every caller.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
		/**
		 * The generator is seeded from the clock, so sequences differ between runs.
		 */
		private static Random random = new Random(System.currentTimeMillis()); //用于产生随机数
		//使用数字需要用的缓冲
		public static byte[] digitBuffer;

		public static int randomRange(int _min, int _max){
				// The result lies from _min to _max inclusive: nextInt() % span may be negative,
				// and abs folds it into 0 to span-1. Example: (0, 10000) gives a span of 10001.
				return _min + Math.abs((random.nextInt() % (_max - _min + 1)));
		}

		public static Image loadImage(String _imagePath) throws Exception{
				Image _image = null;
				// A null or empty path returns null without loading anything.
				if((_imagePath != null) && (!_imagePath.equals(""))){
						String _absoluteImagePath = _imagePath;
						if(!_imagePath.startsWith("/")){
								_absoluteImagePath = "/" + _imagePath;
						}
						//判断_imagePath路径中的图片格式问题
						if(_imagePath.toLowerCase().endsWith(".png")){
								_image = Image.createImage(_absoluteImagePath);
						} else if(_imagePath.toLowerCase().endsWith(".ps")){
						   _image = loadPsImage(_absoluteImagePath);
						} else{
						   DeviceCanvas.getInstance().showMessage("不支持读取的文件格式"+_imagePath);
							 return null;
						}
				}
				return _image;
		}

		public static boolean rectsIntersect(int _rect0_x, int _rect0_y, int _rect0_width, int _rect0_height, int _rect1_x, int _rect1_y, int _rect1_width, int _rect1_height) {
				// Edges that only touch do not count: rect0 at x 0 with width 10 and rect1 at x 10
				// do not intersect.
				if ((_rect1_x < (_rect0_x + _rect0_width)) && (_rect1_y < (_rect0_y + _rect0_height)) && ((_rect1_x + _rect1_width) > _rect0_x) && ((_rect1_y + _rect1_height) > _rect0_y)) {
						return true;
				}
				return false;
		}

		public static boolean rectsIntersectAt(int _rect0_x, int _rect0_y, int _rect1_x, int _rect1_y, int _rect1_width, int _rect1_height) {
				// The point is treated as a zero-size rectangle, so it must lie strictly inside
				// rect1, and a point on rect1's edge returns false.
				return rectsIntersect(_rect0_x, _rect0_y, 0, 0, _rect1_x, _rect1_y, _rect1_width, _rect1_height);
		}

		public static byte packQuadrant(int _x, int _y) {
				// For 0 or 1 inputs this maps (x, y) to x*2+y, so (1, 0) gives 2 and (0, 1) gives
				// 1; any other input gives 0.
				byte _packQuadrant = 0;
				if (_x == 0 && _y == 0) {
						_packQuadrant = 0;
				} else if (_x == 1 && _y == 0) {
						_packQuadrant = 2;
				} else if (_x == 0 && _y == 1) {
						_packQuadrant = 1;
				} else if (_x == 1 && _y == 1) {
						_packQuadrant = 3;
				}
				return _packQuadrant;
		}

		private static Image loadPsImage(String _imagePath) {
				ByteReader _reader = new ByteReader(_imagePath);
				Image _image = _reader.toImage();
				// The reader is reset after the image has been built from it.
				_reader.reset();
				return _image;
		}

		public static String readTextResource(String resourcePath) {
				System.out.println("读取"+resourcePath);
				InputStream inputStream;
				ByteArrayOutputStream outputStream;
				byte[] buffer;
				// The resource is read in 256-byte chunks into a growing buffer.
				inputStream = new ResourceLoader().getClass().getResourceAsStream(resourcePath);
				buffer = new byte[256];
				outputStream = new ByteArrayOutputStream(buffer.length);

				try {
						int _readLength;
						int _total = 0; //已读字节数，按整个文件的位置解密
						while ((_readLength = inputStream.read(buffer)) != -1) {
								//解密配置文件
								if(resourcePath.toLowerCase().endsWith(".cfg")) {
										for(int i = 7 - _total % 8; i < _readLength; i+=8) {
												buffer[i] += 5;
										}
								}
								_total += _readLength;
								outputStream.write(buffer, 0, _readLength);
						}
				} catch(IOException _e0) {
						// A read error keeps the bytes read so far, and they are still returned as
						// text.
						_e0.printStackTrace();
				}

				buffer = outputStream.toByteArray();
				try {
						inputStream.close();
						outputStream.close();
				} catch(IOException _e1) {
						_e1.printStackTrace();
				}
				String s = null;
				//转换为字符串
				try {
						// The bytes are decoded as UTF-8; if that encoding is unsupported, s stays
						// null.
						s = new String(buffer, "UTF-8");
				} catch(UnsupportedEncodingException _e) {
						_e.printStackTrace();
				}
				System.out.println("读取文件"+resourcePath+"完成");
				return s;
		}

		public static int[] getConfigInts(String section, String key) {
				String _value = getConfigValue(section, key);
				// Example: a line hp=10,20 in the given text yields [10, 20], and a missing key
				// yields null.
				return parseInts(_value, ",");
		}

		private static int[] parseInts(String text, String separator) {
				// Null or empty text gives null.
				if((text != null) && (!text.equals(""))) {
						String[] _nums = splitText(text, separator);
						int[] _ret = null;
						if(_nums != null) {
								_ret = new int[_nums.length];
								for(int i = 0; i < _nums.length; ++i) {
										// Every piece must parse as an int, so a space or a letter
										// throws NumberFormatException; empty pieces are dropped
										// by splitText first, so 1,,2 gives [1, 2].
										_ret[i] = Integer.parseInt(_nums[i]);
								}
						}
						return _ret;
				}
				return null;
		}

		public static String[] getConfigValues(String section, String key) {
				String _value = getConfigValue(section, key);
				return splitText(_value, ",");
		}

		/**
		 * section is the config text itself, not a name. It is split into lines only on \r\n, and
		 * the first line starting with key= is used. Example: key hp finds hp=10 and returns 10,
		 * but it does not match hpMax=5, because = must follow the key directly.
		 */
		public static String getConfigValue(String section, String key) {
				//检查section与key合法性
				if((section != null) && (key != null) && (!section.equals("")) && (!key.equals(""))) {
						//获得section对应的行，[a,b,c,...]
						String[] _lines = splitText(section, "\r\n");
						//搜索关键字
						for(int i = 0; (_lines != null) && (i < _lines.length); ++i) {
								if(_lines[i] != null && (!_lines[i].equals("")) && _lines[i].startsWith(key + "=")) {
										return _lines[i].substring((key + "=").length());
								}
						}
						//没有找到
						return null;
				}
				return null;
		}

		//从一个字符串中按指定分割符序列分割出一个子字符串组
		private static String[] splitText(String section, String separator) {
				// Empty pieces are skipped and the result is null when nothing is left; for
				// example, a,,b, gives [a, b] and ,, gives null. The array grows by one copy per
				// piece.
				String[] _ret = null;
				int _offset = 0;
				if((section != null) && (separator != null)) {
						while(_offset < section.length()) {
								int _split = -1;
								if((_split = section.indexOf(separator, _offset)) != -1) {
										if(!section.substring(_offset, _split).equals("")) {
												if(_ret == null) {
														_ret = new String[1];
												} else {
														String[] _temp = new String[_ret.length + 1];
														System.arraycopy(_ret, 0, _temp, 0, _ret.length);
														_ret = _temp;
												}
												_ret[_ret.length - 1] = section.substring(_offset, _split);
										}
										// The offset skips past the whole separator, which may be
										// several characters long, such as \r\n.
										_offset = _split + separator.length();
								} else {
										if(!section.substring(_offset).equals("")){
												if(_ret == null) {
														_ret = new String[1];
												} else {
														String[] _temp = new String[_ret.length + 1];
														System.arraycopy(_ret, 0, _temp, 0, _ret.length);
														_ret = _temp;
												}
												_ret[_ret.length - 1] = section.substring(_offset);
										}
										break;
								}
						}
						return _ret;
				}
				return null;
		}

		//追加一个int元素
		public static int[] appendInt(int[] old, int _n) {
				// A null array is treated as empty.
				if(old == null) {
					  old = new int[1];
					  old[0] = _n;
					  return old;
				} else {
					  int[] _ret = new int[old.length + 1];
					  System.arraycopy(old, 0, _ret, 0, old.length);
					  _ret[_ret.length -1] = _n;
					  return _ret;
				}
		}

		//获得某段数据的行数据
		public static String[] getSectionLines(String section, String secStart, String secEnd) {
				String[] _secLines = null; //某部分信息的每一次数据
				//获得指定部分的文本
				String _sec = getSection(section, secStart, secEnd);
				if(_sec == null) {
						return null;
				}
				//按照\r\n对_sec进行分割整个文本
				if((_secLines = splitText(_sec, "\r\n")) == null) {
						return null;
				}
				return _secLines;
		}

		//获得某段数据项
		public static String getSection(String section, String secStart, String secEnd) {
				int _secStart = 0;
				int _secEnd = 0;
				//判断参数合法性
				if((section == null) || (section.equals(""))){
						return null;
				}
				if(secStart != null) {
						// A missing start marker returns null.
						if((_secStart = section.indexOf(secStart)) <= -1) {
								return null;
						}
				}
				//判断section中是否包含有secEnd
				if(secEnd != null) {
						// The end marker is searched from where the start marker begins, not from
						// where it ends. Example: in [A]x[/A] with markers [A] and [/A], the
						// result is x.
						if((_secEnd = section.indexOf(secEnd, _secStart)) > -1) {
								if(secStart != null) {
										return section.substring(_secStart + secStart.length(), _secEnd);
								} else {
									  return section.substring(0, _secEnd);
								}
						} else {
								// A missing end marker returns null even when the start marker was
								// found.
								return null;
						}
				} else {
						if(secStart != null) {
								return section.substring(_secStart + secStart.length());
						} else {
								return section;
						}
				}
		}

		//向指定的字符串数组中插入一个字符串项，放在以"游戏帮助"结尾的项之前
		public static String[] appendString(String[] _oldString, String _newString) {
				// _oldString must not be null, and every item the scan reaches must be non-null,
				// because endsWith is called on it.
				String[] _ret = new String[_oldString.length + 1];
				int i;
				for(i = 0; i < _oldString.length; ++i) {
						_ret[i] = _oldString[i];
				}
				_ret[i] = _newString;
				//从尾部向前移动各项，直到遇到以"游戏帮助"结尾的项；没有这样的项时新项留在末尾
				for(i = _ret.length - 1; i >= 0; i--) {
					  // Scanning from the end, each item that does not end with the marker moves
					  // up one slot. Example: [A, H, B], where H ends with the marker, plus the
					  // new item N becomes [A, N, H, B].
					  if(_ret[i].endsWith("游戏帮助")) {
								_ret[i] = _newString;
								break;
					  }
					  if(i == 0) {
								// The scan reached the front without finding a marker, so the copy
								// is rebuilt with the new item last.
								System.arraycopy(_oldString, 0, _ret, 0, _oldString.length);
								_ret[_oldString.length] = _newString;
								break;
					  }
					  _ret[i] = _ret[i - 1];
				}
				return _ret;
		}

		//删除指定字符串数组的指定位置上的字符串项
		public static String[] removeAt(String[] _oldString, int index) {
				// A null or one-item array gives null, not an empty array.
				if((_oldString == null) || (_oldString.length == 1)) {
						return null;
				}
				String[] _ret = new String[_oldString.length - 1];
				//首先将"前半段"数据复制到目标中
				if(index == 0) {
						System.arraycopy(_oldString, 1, _ret, 0, _oldString.length - 1);
				} else if(index == (_oldString.length - 1)) {
						System.arraycopy(_oldString, 0, _ret, 0, _oldString.length - 1);
				} else {
						// Example: [a, b, c] with index 1 copies a and then c, giving [a, c].
						System.arraycopy(_oldString, 0, _ret, 0, index);
						System.arraycopy(_oldString, index + 1, _ret, index, _oldString.length - index - 1);
				}
				return _ret;
		}

		public static boolean rectsOverlap(int _x0, int _y0, int _w0, int _h0, int _x1, int _y1, int _w1, int _h1) {
				// This is the same strict test as rectsIntersect, so touching edges do not
				// overlap.
				if((_x1 < (_x0 + _w0)) && (_y1 < (_y0 + _h0)) && ((_x1 + _w1) > _x0) && ((_y1 + _h1) > _y0)) {
						return true;
				}
				return false;
		}

		public static void drawNumber(Graphics g, int num, int x, int y, Image numberImage, int numberImageWidth, int numberImageHeight, int align) {
				int _temp = num;
				// Counts decimal digits. A negative num produces a negative digit, which the range
				// check below skips, so nothing is drawn.
				byte _digits = 1;
				//数字大小
				while(_temp > 9) {
						_temp /= 10;
						++_digits;
				}
				//拆散数据
				_temp = num;
				int _index = 0;
				if(ResourceLoader.digitBuffer == null) {
					// Ten slots cover the longest int; the buffer is static and shared.
					ResourceLoader.digitBuffer = new byte[10];
				}
				// Digits are stored most significant first, so 305 fills 3, 0, 5.
				for(int i = _digits - 1; i >= 0; --i) {
						ResourceLoader.digitBuffer[i] = (byte)(_temp % 10);
						_temp /= 10;
				}
				for(int i = 0; i < _digits; ++i) {
						byte _curBit = ResourceLoader.digitBuffer[i];
						if(_curBit >= 0 && _curBit <= 9) {
								if((align & Graphics.LEFT) == Graphics.LEFT) {
										// numberImage is a strip of the digits 0 to 9 side by
										// side, and digit d is cut from x = d * numberImageWidth.
										// Anchor 20 is TOP|LEFT, so LEFT starts the number at x.
										ImageTransform.drawTransformed(g, numberImage, _curBit * numberImageWidth, 0, numberImageWidth, numberImageHeight, 0, x + i * numberImageWidth, y, 20);
								} else if((align & Graphics.RIGHT) == Graphics.RIGHT) {
										// RIGHT makes the number end at x.
										ImageTransform.drawTransformed(g, numberImage, _curBit * numberImageWidth, 0, numberImageWidth, numberImageHeight, 0, x - (_digits - i) * numberImageWidth, y, 20);
								} else if((align & Graphics.HCENTER) == Graphics.HCENTER) {
										// HCENTER centers the number on x with anchor 17, which is
										// TOP|HCENTER. Example: 2 digits of width 10 at x=100 give
										// glyph centers at 95 and 105. If align has none of the
										// three flags, nothing is drawn.
										ImageTransform.drawTransformed(g, numberImage, _curBit * numberImageWidth, 0, numberImageWidth, numberImageHeight, 0, x - (_digits - i) * numberImageWidth + _digits * numberImageWidth / 2 + numberImageWidth / 2, y, 17);
								}
						}
				}
		}

		public static String[] wrapText(String text, int wrapWidth) {
				// A non-positive width returns null, and null or empty text returns one empty
				// line.
				if(wrapWidth <= 0) {
						return null;
				}
				if((text == null) || (text.equals(""))) {
						return new String[]{""};
				}
				String[] _lst = null;
				StringBuffer _lineBuffer = new StringBuffer("");
				for(int i = 0; i < text.length(); ++i) {
						_lineBuffer.append(text.charAt(i));
						// A character too wide for any line stands alone on its own.
						if(Fonts.font.stringWidth(_lineBuffer.toString()) > wrapWidth && _lineBuffer.length() > 1) {
								// The last character pushed the line past wrapWidth as measured by
								// Fonts.font. It is removed and the line is stored, and i-- makes
								// the loop place that character at the start of the next line.
								_lineBuffer.deleteCharAt(_lineBuffer.length() - 1);
								if(_lst == null) {
										_lst = new String[1];
								} else {
									String[] _temp = new String[_lst.length + 1];
									System.arraycopy(_lst, 0, _temp, 0, _lst.length);
									_lst = _temp;
								}
								_lst[_lst.length - 1] = _lineBuffer.toString();
								_lineBuffer.delete(0, _lineBuffer.length());
								i--;
						}
				}
				// Whatever remains becomes the last line.
				if(_lineBuffer.length() > 0) {
						if(_lst == null) {
								_lst = new String[1];
						} else {
								String[] _temp = new String[_lst.length + 1];
								System.arraycopy(_lst, 0, _temp, 0, _lst.length);
								_lst = _temp;
						}
						_lst[_lst.length - 1] = _lineBuffer.toString();
				}
				//返回
				return _lst;
		}
}

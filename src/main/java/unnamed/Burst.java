/*
 * Fires a straight-line enemy shot from a start point toward a target, using a cached image chosen
 * from the animation path it is given. Each draw call paints the shot relative to the battle
 * camera and then runs updateAndHit. updateAndHit tests the shot against the hero's hit box,
 * applies damage once and moves it one step. The shot turns inactive after a hit, when it leaves
 * the screen, or when it is built with its start equal to its target; an inactive shot is neither
 * drawn nor moved.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Burst {
		public Image image;

		public boolean active;
		public int damage;
		public short[] hitBox;

		public int posX;
		public int posY;
		public int targetX;
		public int targetY;
		public int stepX; //移动单位
		public int stepY; //移动单位

		public Burst(int posX, int posY, int targetX, int targetY, String aniPath, int damage) {
				this.damage = damage;
				try {
						// Images are loaded once into GameData statics and shared by every Burst;
						// a path that matches none of the endings below falls back to the stone
						// image.
						if(aniPath.endsWith("/roleAndMap/xiaoguai_2.ani")) {
							  if(GameData.stoneImage == null) {
										GameData.stoneImage = ResourceLoader.loadImage("/roleAndMap/stone.ps");
							  }
							  image = GameData.stoneImage;
						} else if(aniPath.endsWith("/roleAndMap/xiaoguai_3.ani")) {
							  if(GameData.zidanImage2 == null) {
										GameData.zidanImage2 = ResourceLoader.loadImage("/roleAndMap/zidan2.ps");
							  }
							  image = GameData.zidanImage2;
						} else if(aniPath.endsWith("/roleAndMap/xiaoguai_4.ani")) {
							  if(GameData.zidanImage3 == null) {
										GameData.zidanImage3 = ResourceLoader.loadImage("/roleAndMap/zidan3.ps");
							  }
							  image = GameData.zidanImage3;
						} else if(aniPath.endsWith("/roleAndMap/xiaoguai_5.ani")) {
							  if(GameData.zidanImage4 == null) {
										GameData.zidanImage4 = ResourceLoader.loadImage("/roleAndMap/zidan4.ps");
							  }
							  image = GameData.zidanImage4;
						} else if(aniPath.endsWith("/roleAndMap/xiaoguai_6.ani")) {
							  if(GameData.zidanImage5 == null) {
										GameData.zidanImage5 = ResourceLoader.loadImage("/roleAndMap/zidan5.ps");
							  }
							  image = GameData.zidanImage5;
						} else {
							  if(GameData.stoneImage == null) {
										GameData.stoneImage = ResourceLoader.loadImage("/roleAndMap/stone.ps");
							  }
							  image = GameData.stoneImage;
						}
				} catch(Exception _e) {
						// A load failure is only printed, and image stays null if nothing was
						// assigned to it.
						_e.printStackTrace();
				}
				this.posX = posX;
				this.posY = posY;
				this.targetX = targetX;
				this.targetY = targetY;
				active = true;
				//计算步长
				if(Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY) != 0) {
						// The 15-unit step is split by each axis's share of |dx|+|dy|, truncated,
						// then given the axis's sign. Example: dx=30 and dy=-10 give 30*100/40=75
						// and 15*75/100=11, so stepX=11; stepY works out to 15*25/100=3, signed to
						// -3.
						stepX = 15 * (Math.abs(this.targetX - this.posX) * 100 / (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY))) / 100 * ((this.targetX - this.posX > 0) ? 1 : ((this.targetX - this.posX < 0) ? -1 : 0));
				} else {
						// When the start equals the target there is no direction, so the shot is
						// inactive from the start and both steps stay 0.
						active = false;
				}
				if(Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY) != 0) {
						stepY = 15 * (Math.abs(this.targetY - this.posY) * 100 / (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY))) / 100 * ((this.targetY - this.posY > 0) ? 1 : ((this.targetY - this.posY < 0) ? -1 : 0));
				} else {
						active = false;
				}
		}

		public final void draw(Graphics g, BattleScene parent) {
				if (!active) {
					return;
				}
				//绘制
				g.drawImage(image, posX - parent.chunkCamera.viewX, posY - parent.chunkCamera.viewY, 20);
				// The move happens after drawing, so each frame shows the position from before
				// that frame's step.
				updateAndHit(parent);
		}

		private void updateAndHit(BattleScene parent) {
				// While frozen, the shot neither hits nor moves.
				if(GameData.frozen) {
					  return;
				}
				hitBox = parent.hero.hitBox(2);
				// paused only blocks the hit, and the shot still moves. Overlap is tested with the
				// image's full width and height measured from posX, posY.
				if (hitBox!= null && active && !GameData.paused
						&& ResourceLoader.rectsOverlap(hitBox[0], hitBox[1], hitBox[2], hitBox[3], posX, posY, image.getWidth(), image.getHeight())) {
					GameData.hitEffects.addElement(new HitEffect(hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2, 0));
					// The roll is a remainder from 0 to 999 compared with critRate capped at 900;
					// at or under the cap the hit does no damage and a zero number of type 1 is
					// shown.
					if (ResourceLoader.randomRange(0, 10000) %1000 <= (parent.hero.critRate()>=900?900:parent.hero.critRate())) {
						//增加暴避命中显示
				   GameData.damageNumbers.addElement(new DamageNumber(parent.hero.x,
				      parent.hero.y - 40, 0, 1));
					} else {
				    // Damage is reduced by defense and floored at 0; for example, 50 against
				    // defense 20 takes 30 hp.
				    int realDamage = damage - parent.hero.getDefense() >= 0 ?
				       damage - parent.hero.getDefense() : 0;
				    if(realDamage > 0) {
				      parent.hero.hp -= realDamage;
				      GameData.damageNumbers.addElement(new DamageNumber(parent.hero.x,
				        parent.hero.y - 40, realDamage, 4));
				    } else {
				      GameData.damageNumbers.addElement(new DamageNumber(parent.hero.x,
				        parent.hero.y - 40, 0, 1));
				    }
					}
					// A shot hits at most once, but it still takes this frame's step below.
					active = false;
				}

				posX += stepX;
				posY += stepY;
				//判断是否越出边缘
				if(posX - parent.chunkCamera.viewX < 0
								|| posX - parent.chunkCamera.viewX > DeviceCanvas.getWidth()
								|| posY - parent.chunkCamera.viewY < 0
								|| posY - parent.chunkCamera.viewY > DeviceCanvas.getHeight()) {
						// Only the top-left corner, in screen coordinates, is checked against the
						// ranges 0 to width and 0 to height.
						active = false;
						return;
				}
		}
}

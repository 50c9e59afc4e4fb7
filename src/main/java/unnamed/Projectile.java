/*
 * Plays one skill sequence of a fixed animation at a fixed point, and damages the hero whenever a
 * type-1 box of the current frame overlaps the hero's hit box. draw paints the projectile unless
 * it is hidden and then advances it; drawHidden only paints it while it is hidden. The render loop
 * therefore calls both, and each frame is painted by whichever pass matches hidden. The projectile
 * dies once the last frame of its sequence has been drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//飞弹
public final class Projectile {
		public int x;
		public int y;
		/**
		 * Each projectile loads its own Animation from the same file.
		 */
		public Animation animation;
		public int damage;
		public boolean alive;
		public int skillId; //对应动画里面的id
		public boolean hidden; //是否是隐式的

		public short[] hitBox;
		public short[] targetBox;

		public Projectile(int x, int y,int damage, int skillId) {
				this.x = x;
				this.y = y;
				this.damage = damage;
				this.alive = true;
				this.skillId = skillId;

				this.hidden = false;
				//初始化动画
				animation = new Animation("/roleAndMap/chiyoujineng.ani", "/roleAndMap/");
		}

		public final void draw(Graphics g, BattleScene parent) {
				if (!alive) {
					  return;
				}
				//绘制，如果是隐式的则不绘制，仅仅动画进度推进
				if(!hidden) {
						// The position is in world coordinates, shifted here by the camera view.
						animation.draw(g, skillId, x - parent.chunkCamera.viewX, y - parent.chunkCamera.viewY, false);
				}
				updateAndHit(parent);
		}

		/**
		 * Paints only; it never advances the animation or tests hits, so draw must still be called
		 * each frame for the projectile to progress.
		 */
		public final void drawHidden(Graphics g, BattleScene parent) {
			  if(!alive) {
					  return;
				}
				//绘制
				if(hidden) {
						animation.draw(g, skillId, x - parent.chunkCamera.viewX, y - parent.chunkCamera.viewY, false);
				}
		}

		private void updateAndHit(BattleScene parent) {
				if(GameData.frozen) {
					  return;
				}
				//攻击判断
				hitBox = parent.hero.hitBox(2);
				//只使用类型为1的盒子检测它的伤害
				targetBox = findHit(1);

				// Hits are also skipped while hitCooldown is above 0. A hit does not end the
				// projectile; it lives until the last frame of its animation.
				if (hitBox != null && targetBox != null && alive && !GameData.paused && GameData.hitCooldown <= 0
						&& ResourceLoader.rectsOverlap(hitBox[0], hitBox[1], hitBox[2], hitBox[3], targetBox[0], targetBox[1], targetBox[2], targetBox[3])) {
					//增加一个点击效果显示（碰撞效果）
					GameData.hitEffects.addElement(new HitEffect(hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3] / 2, 0));
					// The roll is the same as for other hero hits: a remainder from 0 to 999 at or
					// under critRate, capped at 900, avoids all damage.
					if (ResourceLoader.randomRange(0, 10000) % 1000 <= (parent.hero.critRate()>=900?900:parent.hero.critRate())) {
						//增加暴避命中显示
				   GameData.damageNumbers.addElement(new DamageNumber(parent.hero.x,
				      parent.hero.y - 40, 0, 1));
					} else {
				    // The damage is reduced by defense and floored at 0.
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
				}
				// For skill 1, the pass that paints the projectile follows its height relative to
				// the hero; for example, y=120 with hero.y=100 gives 105>100, so it is not hidden
				// and draw paints it.
				if(skillId == 1) {
						//判断英雄的坐标
						if(y - 15 > parent.hero.y) {
							  hidden = false;
						} else {
							  hidden = true;
						}
				}
				//如果动画播放完毕，则alive置为false
				if(animation.isLastFrame(skillId)) {
					  // The last frame is checked before advancing, so it is drawn once in this
					  // call and then the projectile stops.
					  alive = false;
				}
				//动画进度方式
				animation.advance(skillId);
		}

		//寻找hit区域，返回hit区域的盒子，null代表没找到
		private short[] findHit(int type) {
				short[] box = null;
				// Box slots 0, 1 and 2 of the current frame are checked in order, and the first
				// whose element 4 equals type is returned; elements 0 to 3 serve as x, y, width
				// and height in the overlap test.
				if((box = animation.getBox(skillId, 0, x, y)) != null && box[4] == type) {
					  return box;
				}
				if((box = animation.getBox(skillId, 1, x, y)) != null && box[4] == type) {
					  return box;
				}
				if((box = animation.getBox(skillId, 2, x, y)) != null && box[4] == type) {
					  return box;
				}
				return null;
		}
}

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import javax.swing.JPanel;

/**
 * Draws into its own pixel buffer pixAll, with coordinates in pixels and a row stride of stageW.
 */
public class MainPanel extends JPanel implements Runnable, MouseMotionListener, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener, MouseWheelListener {

    /**
     * Packed 0xRRGGBB per pixel, indexed x + y * stageW. Blends read and write only the low 24
     * bits.
     */
    private int[] pixAll;			// 独自描画用


    private int stageW;
    private int stageH;
    /**
     * gcx and gcy are added to every projected position.
     */
    private int gcx;
    private int gcy;

	private final Projector PRJ = new Projector();

	
    /*** 情報パネルの描画: インターフェースの静止画像を描く ***/
    /* leftStageW はこれを超える行を描かない下端のy座標 */
    private void drawInfo(int[] pixSrc, int x, int y, int w, int h, int a256, int leftStageW) {
        // pixSrc holds w * h pixels centred on (x, y), and zero pixels are transparent. a256 is
        // opacity out of 256: 256 overwrites, and less blends with what is already there.
        for (int j = 0; j < h; j++) {
            // Rows past leftStageW are cut off, but the row equal to it is still drawn.
            if ((int)y - h / 2 + j > leftStageW) break;
            if ((int)y - h / 2 + j < 0) continue;
            int yj = ((int)y - h / 2 + j) * stageW;
            int pixQ = j * w;
            for (int i = 0; i < w; i++) {
                if ((int)x - w / 2 + i >= stageW) break;
                if ((int)x - w / 2 + i < 0) continue;
                if (pixSrc[i + pixQ] != 0) {
                    if (x - w / 2 + i + yj >= pixAll.length) break;
                    // E.g. a256 192 with source red 200 over red 100 gives 150 + 25 = 175. Sums
                    // above 255 are clamped.
                    int saR = a256 * (pixSrc[i + pixQ] >> 16 & 0xff) / 256;
                    int saG = a256 * (pixSrc[i + pixQ] >> 8 & 0xff) / 256;
                    int saB = a256 * (pixSrc[i + pixQ] & 0xff) / 256;
                    if (a256 < 256) {
                        saR += (256 - a256) * (pixAll[x - w / 2 + i + yj] >> 16 & 0xff) / 256;
                        saG += (256 - a256) * (pixAll[x - w / 2 + i + yj] >> 8 & 0xff) / 256;
                        saB += (256 - a256) * (pixAll[x - w / 2 + i + yj] & 0xff) / 256;
                    }
                    pixAll[x - w / 2 + i + yj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
						
                }
            }
        }
    }


    /*** 爆発シーンの描画 ***/
    /* 点(x, y)を中心にsize幅の爆発を描く */
    private void drawExpl(int x, int y, int size) {
        int x1 = x - size;
        int y1 = y - size;
        // Start brightness is twice the size, capped at 128; e.g. size 20 gives 40, size 100 gives
        // 128.
        int lum = (size < 64 ? size * 2 : 128);
        // Only the upper-left quarter is computed, and it is mirrored at 2x - i for the right
        // side. Rows run upward from y and stop when lum runs out.
        for (int j = y; j > y1; j--) {
            if (j < 0) break;
            // Each row loses at least 4, so at most about lum / 4 rows are drawn whatever the
            // size.
            lum -= 4 + intRand(8);
            if (lum < 0) break;
            else if (j >= stageH) continue;
            int lm = lum;
            for (int i = x; i > x1; i--) {
                lm -= intRand(8);
                // Narrowing x1 means higher rows never reach further left than where this row
                // faded out, which tapers the flame upward.
                if (lm < 0) { x1 = i; break; }
                int k = 256 - lm;
                int saR;
                int saG;
                int saB;
                if (i >= 0 && i < stageW) {
                    // Mixes toward orange (255, 128, 64) with weight lm / 256.
                    saR = (lm * 255 + k * (pixAll[i + j * stageW] >> 16 & 0xff)) / 256;
                    saG = (lm * 128 + k * (pixAll[i + j * stageW] >> 8 & 0xff)) / 256;
                    saB = (lm * 64 + k * (pixAll[i + j * stageW] & 0xff)) / 256;
                    pixAll[i + j * stageW] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
                }
                // The i < x test keeps the centre column from being blended twice.
                if (i < x && 2 * x - i >=0 && 2 * x - i < stageW) {
                    saR = (lm * 255 + k * (pixAll[2 * x - i + j * stageW] >> 16 & 0xff)) / 256;
                    saG = (lm * 128 + k * (pixAll[2 * x - i + j * stageW] >> 8 & 0xff)) / 256;
                    saB = (lm * 64 + k * (pixAll[2 * x - i + j * stageW] & 0xff)) / 256;
                    pixAll[2 * x - i + j * stageW] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
                }
            }
        }
    }

    /* 点(x, y)を中心に長さsizeの放射状の光を描く */
    private void drawStarExpl(int x, int y, int size) {
        int w = stageW;
        int h = stageH;
        boolean inside = true;
        double d = 0.0;
        if (x < 0 || x >= w || y < 0 || y >= h) {
            inside = false;
            // XY座標のみで中心部からの距離を考える
            d = distancePP((x - w / 2), 0, (y - h / 2));
        }
        for (int i = 0; i < 36; i++) {
            // 10度ずつ
            double dx = Math.cos(0.17453292519943295 * i);
            double dy = Math.sin(0.17453292519943295 * i);
            for (int j = 0; j < size; j++) {
                int xx = x + (int) (dx * j);
                int yy = y + (int) (dy * j);
                if (inside) {
                    // With the centre on screen, a ray ends at its first off-screen point.
                    if (xx >= 0 && xx < w && yy < h && yy >= 0) {
                        int idx = yy * w + xx;
                        // Only red is raised, by 2 per remaining step; e.g. size 50 adds 100 at
                        // the centre and 2 at the tip.
                        int r = (pixAll[idx] >> 16 & 0xff) + 2 * (size - j);
                        int g = pixAll[idx] >> 8 & 0xff;
                        int b = pixAll[idx] & 0xff;
                        pixAll[idx] = (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
                    } else break;
                } else {
                    // For an off-screen centre, a ray stops once it gets farther from the screen
                    // centre than the explosion centre is. So only rays heading toward the screen
                    // are drawn.
                    if (distancePP((xx - w / 2), 0, (yy - h / 2)) <= d) {
                        if (yy >= 0 && yy < h && xx >= 0 && xx < w) {
                            int idx = yy * w + xx;
                            int r = (pixAll[idx] >> 16 & 0xff) + 2 * (size - j);
                            int g = pixAll[idx] >> 8 & 0xff;
                            int b = pixAll[idx] & 0xff;
                            pixAll[idx] = (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
                        }
                    } else break;
                }
            }
        }
    }

	/* 面facsを色colで塗る */
	void paintFace(int i, Face facs, int col) {
		int ne = facs.vn; // 頂点の数 n Edge
        int[] xp = new int[ne];
        int[] yp = new int[ne];
		for (int j = 0; j < ne; j++) {
			// If any vertex cannot be projected, the whole face is skipped.
			if (!PRJ.displayPos(facs.v[j].rx, facs.v[j].ry, facs.v[j].rz)) return;
			xp[j] = PRJ.dcx + gcx;
			yp[j] = PRJ.dcy + gcy;
		}
		Polygon pol = new Polygon(xp, yp, ne);
		Rectangle shape = new Rectangle(pol.getBounds());
		int bx = (int)shape.getX();
		int by = (int)shape.getY();
		int bw = (int)shape.getWidth();
		int bh = (int)shape.getHeight();
		// Only the polygon's bounding box, clipped to the stage, is scanned; contains picks the
		// pixels inside.
		int ex = (bx + bw > stageW ? stageW : bx + bw); // end x
		int ey = (by + bh > stageH ? stageH : by + bh); // end y
		if (bx < 0) bx = 0;
		if (by < 0) by = 0;
		for (int py = by; py < ey; py++) {
			for (int px = bx; px < ex; px++) {
				if (pol.contains(px, py)) {
					int p = px + py * stageW;
					if (p < pixAll.length) {
						pixAll[p] = col;
					}
				}
			}
		}
	}


	/*** 任意の四角形の描画 ***/
	/* polSの４頂点を投影して色colで塗る */
	void paintPolygon(Polygon polS, int col) {
		int ne = 4; // 頂点の数 n Edge
        int[] xp = new int[ne];
        int[] yp = new int[ne];
		for (int j = 0; j < ne; j++) {
			// Reads the first four points of polS, so it needs at least four. They are projected
			// on the z = 0 plane.
			if (!PRJ.displayPos(polS.xpoints[j], polS.ypoints[j], 0.0)) return;
			xp[j] = PRJ.dcx + gcx;
			yp[j] = PRJ.dcy + gcy;
		}
		Polygon pol = new Polygon(xp, yp, ne);
		Rectangle shape = new Rectangle(pol.getBounds());
		int bx = (int)shape.getX();
		int by = (int)shape.getY();
		int bw = (int)shape.getWidth();
		int bh = (int)shape.getHeight();
		int ex = (bx + bw > stageW ? stageW : bx + bw); // end x
		int ey = (by + bh > stageH ? stageH : by + bh); // end y
		if (bx < 0) bx = 0;
		if (by < 0) by = 0;
		for (int py = by; py < ey; py++) {
			for (int px = bx; px < ex; px++) {
				if (pol.contains(px, py)) {
					int p = px + py * stageW;
					if (p < pixAll.length) {
						pixAll[p] = col;
					}
				}
			}
		}
    }


    private void drawLine(int[] vP1, int[] vP2, int col) {
        // Two separate Projectors keep both endpoints' projections at once, while PRJ holds only
        // one.
        Projector prjP1 = new Projector();
        Projector prjP2 = new Projector();

        boolean b1 = prjP1.displayPos(vP1[0], vP1[1], vP1[2]);
        boolean b2 = prjP2.displayPos(vP2[0], vP2[1], vP2[2]);
        double[] dP1 = {
            vP1[0], vP1[1], vP1[2]
        };
        double[] dP2 = {
            vP2[0], vP2[1], vP2[2]
        };
        double dL = distancePP(vP1[0] - vP2[0], vP1[1] - vP2[1], vP1[2] - vP2[2]);
        double[] unit = {
            (vP1[0] - vP2[0]) / dL,
            (vP1[1] - vP2[1]) / dL,
            (vP1[2] - vP2[2]) / dL
        };
        // An endpoint that cannot be projected is walked 32 units at a time toward the other end
        // until it can. unit points from vP2 to vP1, so P1 moves by minus unit and P2 by plus
        // unit.
        if (!b1) {
            while (true) {
                if (prjP1.displayPos(dP1[0], dP1[1], dP1[2])) {
                    break;
                }
                dP1[0] -= 32 * unit[0];
                dP1[1] -= 32 * unit[1];
                dP1[2] -= 32 * unit[2];
                //多次元内積( Multi dimensions Inner product )
                double delPP = (dP1[0] - vP1[0]) * (dP1[0] - vP2[0]) + (dP1[1] - vP1[1]) * (dP1[1] - vP2[1]) + (dP1[2] - vP1[2]) * (dP1[2] - vP2[2]);
                if (delPP >= 0) return;
            }
        }
        if (!b2) {
            while (true) {
                if (prjP2.displayPos(dP2[0], dP2[1], dP2[2])) {
                    break;
                }
                dP2[0] += 32 * unit[0];
                dP2[1] += 32 * unit[1];
                dP2[2] += 32 * unit[2];
                //多次元内積( Multi dimensions Inner product )
                double delPP = (dP2[0] - dP1[0]) * (dP2[0] - vP2[0]) + (dP2[1] - dP1[1]) * (dP2[1] - vP2[1]) + (dP2[2] - dP1[2]) * (dP2[2] - vP2[2]);
                if (delPP >= 0) return;
            }
        }

        int w = stageW;
        int h = stageH;

        // 表示可能な位置まで移した端点を投影し直す
        prjP1.displayPos(dP1[0], dP1[1], dP1[2]);
        prjP2.displayPos(dP2[0], dP2[1], dP2[2]);

        double xx1 = prjP1.dcx + gcx;
        double yy1 = prjP1.dcy + gcy;
        double xx2 = prjP2.dcx + gcx;
        double yy2 = prjP2.dcy + gcy;

        // A zero-length screen segment would make the slope below divide by zero.
        if (xx1 == xx2 && yy1 == yy2) return;
        double lum1 = prjP1.ppr;
        double lum2 = prjP2.ppr;

        double xs = (xx1 < xx2 ? xx1 : xx2);
        double xk = (xx1 < xx2 ? xx2 : xx1);
        double ys = (yy1 < yy2 ? yy1 : yy2);
        double yk = (yy1 < yy2 ? yy2 : yy1);
        int i = 0;
        double xn = xk - xs;
        double yn = yk - ys;
        // Stepping along the longer axis fills one pixel per step, so the line has no gaps.
        if (xn > yn) {
            double p = (yy1 - yy2) / (xx1 - xx2);
            if (p == 0.0 && (yy1 < 0 || yy1 > h)) return;
            double q = 0.0;
            double lm = 0.0;
            if (xs == xx1) {
                q = lum2;
                lm = lum1;
            } else {
                q = lum1;
                lm = lum2;
            }
            // q becomes the brightness change per step from the xs end; e.g. ppr 0.2 at xs and 1.0
            // at xk over 40 pixels gives 0.02 per step.
            q = (q - lm) / xn;
            if (xs < 0.0) {
                i = (int)-xs;
            }
            {
                int yj = (int)(p * (i + xs - xx2) + yy2);

                // Jumps ahead to the step where the line enters 0..h, so off-screen steps are not
                // looped over.
                if (p > 0.0 && yj < 0) {
                    i = (int)(xx2 - xs - yy2 / p);
                } else if (p < 0.0 && yj > h) {
                    i = (int)(xx2 - xs + (h - yy2) / p);
                }
            }
            for (i=i; i <= xn; i++) {
                int x = (int)(xs + i);
                if (x < 0) continue;
                if (x > w) return;
                int y = (int)(p * (x - xx2) + yy2);
                // With a positive slope y grows with x: below 0 the line may still enter, but
                // above h it never comes back. A negative slope is the mirror case.
                if (p > 0.0) {
                    if (y < 0) {
                    	continue;
                    }
					if (y > h) {
						return;
					}
                } else if (p < 0.0) {
                    if (y < 0) {
						return;
					}
                    if (y > h) {
						continue;
					}
                }
                int yj = y * w + x;
                double lmp = q * i + lm;
                if (lmp < 0) lmp = 0;

                if (yj >= pixAll.length) continue;
                int saR = (int)((col >> 16 & 0xff) * lmp);
                int saG = (int)((col >> 8 & 0xff) * lmp);
                int saB = (int)((col & 0xff) * lmp);
                // Adds onto the existing pixel only when col is positive (top bit clear);
                // otherwise the scaled colour replaces it.
                if (col > 0) {
                    saR += pixAll[yj] >> 16 & 0xff;
                    saG += pixAll[yj] >> 8 & 0xff;
                    saB += pixAll[yj] & 0xff;
                }
                pixAll[yj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
            }
        } else {//(xn <= yn)
            // Same as the x-major branch with the roles of x and y swapped.
            double p = (xx1 - xx2) / (yy1 - yy2);
            if (p == 0.0 && (xx1 < 0 || xx1 > w)) return;
            double q = 0.0;
            double lm = 0.0;
            if (ys == yy1) {
                q = lum2;
                lm = lum1;
            } else {
                q = lum1;
                lm = lum2;
            }
            q = (q - lm) / yn;
            if (ys < 0.0) {
                i = (int)-ys;
            }
            {
                int xj = (int)(p * (i + ys - yy2) + xx2);
                if (p > 0.0 && xj < 0) {
                    i = (int)(yy2 - ys - xx2 / p);
                } else if (p < 0.0 && xj > w) {
                    i = (int)(yy2 - ys + (w - xx2) / p);
                }
            }
            for (i=i; i <= yn; i++) {
                int y = (int)(ys + i);
                if (y < 0) continue;
                if (y > h) return;
                int x = (int)(p * (y - yy2) + xx2);
                if (p > 0.0) {
                    if (x < 0) {
						continue;
					}
                    if (x > w) {
						return;
					}
                } else if (p < 0.0) {
                    if (x < 0) {
						return;
					}
                    if (x > w) {
						continue;
					}
                }
                int xj = y * w + x;
                double lmp = q * i + lm;
                if (lmp < 0) lmp = 0;
                if (xj >= pixAll.length) continue;
                if (xj >= 0 && xj < pixAll.length) {
					int saR = (int)((col >> 16 & 0xff) * lmp);
					int saG = (int)((col >> 8 & 0xff) * lmp);
					int saB = (int)((col & 0xff) * lmp);
					if (col > 0) {
						saR += pixAll[xj] >> 16 & 0xff;
						saG += pixAll[xj] >> 8 & 0xff;
						saB += pixAll[xj] & 0xff;
					}
					pixAll[xj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
				}
            }
        }
    }

	/*************************************************/
    /**** 深度色をつけて座標から線分を描画するメソッド ***/
	/*************************************************/
    private void drawLine(double[] a1, double[] a2, int col, float pThick) {
        // a1 and a2 are already screen coordinates, with no projection and no moving of endpoints.
        int w = stageW; // Screen Width
        int h = stageH; // Screen Height
        double xs = 0.0;
        double xk = 0.0;
        if (a1[0] < a2[0]) {
            xs = a1[0];
            xk = a2[0];
        } else {
            xs = a2[0];
            xk = a1[0];
        }
        double ys = 0.0;
        double yk = 0.0;
        if (a1[1] < a2[1]) {
            ys = a1[1];
            yk = a2[1];
        } else {
            ys = a2[1];
            yk = a1[1];
        }
        double p = 0.0;
        int i = 0;
        if (xk - xs > yk - ys) {
            p = (a1[1] - a2[1]) / (a1[0] - a2[0]);
            if (xs < 0.0) {
                i = (int)-xs;
            }
            int yj = (int)(p * (i + xs - a2[0]) + a2[1]);

			if (p > 0.0 && yj < 0) {
				i = (int)(a2[0] - xs - a2[1] / p);
			} else if (p < 0.0 && yj > h) {
				i = (int)(a2[0] - xs + (h - a2[1]) / p);
			}

            for (i=i; i <= xk - xs; i++) {
                int x = (int)(xs + i);
                if (x < 0) continue;
                if (x > w) return;
                int y = (int)(p * (x - a2[0]) + a2[1]);
                if (p > 0.0) {
                    if (y < 0) {
						continue;
					}
                    if (y > h) {
						return;
					}
                } else if (p < 0.0) {
                    if (y < 0) {
						return;
					}
                    if (y > h) {
						continue;
					}
                }
                yj = y * w + x;
				// Brightness grows with the cube of y / h, so lines fade toward the top; e.g.
				// pThick 1 at y = h / 2 gives 0.125. The colour is always added onto the pixel.
				double lmp = pThick * y * y * y / (h * h * h);

                if (yj < 0 || yj >= pixAll.length) continue;
				int saR = (int)((col >> 16 & 0xff) * lmp) + (pixAll[yj] >> 16 & 0xff);
				int saG = (int)((col >> 8 & 0xff) * lmp) + (pixAll[yj] >> 8 & 0xff);
				int saB = (int)((col & 0xff) * lmp) + (pixAll[yj] & 0xff);
				pixAll[yj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8 | (saB > 255 ? 255 : saB);
            }
        } else { //(xk - xs <= yk - ys)
            p = (a1[0] - a2[0]) / (a1[1] - a2[1]);
            if (ys < 0.0) {
                i = (int)-ys;
            }

            int xj = (int)(p * (i + ys - a2[1]) + a2[0]);

			if (p > 0.0 && xj < 0) {
				i = (int)(a2[1] - ys - a2[0] / p);
			} else if (p < 0.0 && xj > w) {
				i = (int)(a2[1] - ys + (w - a2[0]) / p);
			}

            for (i=i; i <= yk - ys; i++) {
                int y = (int)(ys + i);
                if (y < 0) continue;
                if (y > h) return;
                int x = (int)(p * (y - a2[1]) + a2[0]);
                if (p > 0.0) {
                    if (x < 0) {
						continue;
					}
                    if (x > w) {
						return;
					}
                } else if (p < 0.0) {
                    if (x < 0) {
						return;
					}
                    if (x > w) {
						continue;
					}
                }
                xj = y * w + x;
				double lmp = pThick * y * y * y / (h * h * h);

                if (xj < 0 || xj >= pixAll.length) continue;
				int saR = (int)((col >> 16 & 0xff) * lmp) + (pixAll[xj] >> 16 & 0xff);
				int saG = (int)((col >> 8 & 0xff) * lmp) + (pixAll[xj] >> 8 & 0xff);
				int saB = (int)((col & 0xff) * lmp) + (pixAll[xj] & 0xff);
				pixAll[xj] = (saR > 255 ? 255 : saR) << 16 | (saG > 255 ? 255 : saG) << 8
					| (saB > 255 ? 255 : saB);
            }
        }
    }
}

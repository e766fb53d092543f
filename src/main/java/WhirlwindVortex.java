/*
 * Draws a whirlwind of filled quadrilaterals into an offscreen image. init builds one spiral arm
 * in initArms, then project rotates it into eight arms and stitches each pair of neighboring arms
 * into a strip of four-corner polygons held in quadX and quadY. For each step along the arm,
 * render takes the quad from a strip chosen by the frame counter, so the bands appear to scroll.
 * It colors each quad from either the rainbow gradient or the preset-based colors ramp.
 * paletteIndex and frame persist across frames, and the overlay is drawn last.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class WhirlwindVortex extends Visual {

    private Random r;
    /**
     * Counts render calls; it drives strip scrolling and the color change checked every eighth
     * frame.
     */
    private int frame;
    private int angleRange;
    private int[] xPoints;
    private int[] yPoints;
    private int decay;
    /**
     * The value 1 selects scrolling-strip drawing; init and the periodic color change both set 1.
     */
    private int mode;
    private int segments;
    private int Z;
    private int zStep;
    private int angleStep;
    private ColorCycler cc;
    private Image image;
       
    private ColorCycler ccB;
    private Graphics graphics;

    private int cR, cG, cB;
    private int centerX;
    private int centerY;
    private int[][] screenX;
    private int[][] screenY;

    public final void init() {
       
        // Widths under 140 get a delay of 60; every wider screen gets 50.
        if (screenWidth < 140) {//screen is too small, limit frame rate
            AstralEffects.setFrameDelay(60);
        } else if (screenWidth < 180 && screenWidth >= 140) {
            AstralEffects.setFrameDelay(50);
        } else {
            AstralEffects.setFrameDelay(50);
        }

        image = Image.createImage(screenWidth, screenHeight);
        graphics = image.getGraphics();

        flashColor = new int[3];

        r = new Random(System.currentTimeMillis());
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        int cRInit = 100 + ColorCycler.randomRange(r, 0, 155);
        int cGInit = 100 + ColorCycler.randomRange(r, 0, 155);
        int cBInit = 100 + ColorCycler.randomRange(r, 0, 155);

        segments = 8;
        mode = 1;
        // At width 240 this is 1488000/98 = 15183, giving arms about 206 pixels long in initArms.
        Z = 6200*screenWidth/98;
        zStep = 240;
        decay = 18;
        angleStep = 16;

        // One row of four corners per quad; project fills the first (segments-1)*(zStep-1) = 7*239
        // = 1673 rows.
        quadX = new int[zStep * segments][4];
        quadY = new int[zStep * segments][4];
        // The two cyclers get independent random maxima and are stepped by angleStep; cc also
        // supplies flashColor in mode 0.
        cc = new ColorCycler(cRInit / 2, cGInit / 2, cBInit / 2, cRInit, cGInit, cBInit, angleStep, 1);
               
        cRInit = 100 + ColorCycler.randomRange(r, 0, 155);
        cGInit = 100 + ColorCycler.randomRange(r, 0, 155);
        cBInit = 100 + ColorCycler.randomRange(r, 0, 155);

        ccB = new ColorCycler(cRInit / 2, cGInit / 2, cBInit / 2, cRInit, cGInit, cBInit, angleStep, 1);        
           
        // initArms fills xPoints and yPoints, for project. buildGradient sets paletteStep to 1
        // and wrapLimit to 255. colors must exist before initPalette writes to it.
        initArms();
        project();

        // With useGradient true, initPalette keeps presetColor at its default 0 instead of drawing
        // a new one.
        useGradient = true;
        buildGradient();
        colors = new int[paletteSize][3];
        initPalette();

    }

    private int paletteSize = 256;
    private int paletteStep = 5;
    private int wrapLimit = paletteSize - paletteStep;
    /**
     * Drawn only when useGradient is false, as randomRange(0,70)/10; a value with no case leaves
     * cR, cG and cB as they were.
     */
    private int presetColor;
    /**
     * Fills colors with 256 entries starting from the preset, each channel rising by 2 per entry
     * and reflected back inside 0..255. Example for preset 0: red goes 218, 220, ... 254, then 256
     * becomes 254 and 258 becomes 252, so the channel climbs and then falls.
     */
    private void initPalette() {
        
        if(!useGradient){
            presetColor = ColorCycler.randomRange(r, 0, 70)/10;
        } 
         switch (presetColor) {
           
        case 0:
            cR = 218;
            cG = 140;
            cB = 245;
            break;
        case 1:
            cR = 250;
            cG = 101;
            cB = 126;
            break;
        case 2:
            cR = 147;
            cG = 246;
            cB = 137;
            break;
        case 3:
            cR = 32;
            cG = 31;
            cB = 50;
            break;
        case 4:
            cR = 12;
            cG = 27;
            cB = 116;
            break;
        case 5:
            cR = 231;
            cG = 232;
            cB = 37;
            break;
        case 6:
            cR = 52;
            cG = 204;
            cB = 82;
            break;
        default:
            break;
        }           
        int red = cR;
        int green = cG;
        int blue = cB;
        int cRMod=2;
        int cGMod=2;
        int cBMod=2;
        for (int i = 0; i < 256; i++) {
            //mirror ranges if red, green, blue over/underflow
            int zs;
            // Above 255 folds to 510 - v and below 0 to -v until the value is in range. A raw
            // value can need two folds: 762 folds to -252 and then to 252.
            for (zs=red;true;){
                if(zs>255){zs=255-(zs-255);}
                if(zs<0){zs=-zs;}
                if(zs<=255&&zs>=0){break;}
            }
            colors[i][0] = zs;
            for (zs=green;true;){
                if(zs>255){zs=255-(zs-255);}
                if(zs<0){zs=-zs;}
                if(zs<=255&&zs>=0){break;}
            }
            colors[i][1] = zs;
            for (zs=blue;true;){
                if(zs>255){zs=255-(zs-255);}
                if(zs<0){zs=-zs;}
                if(zs<=255&&zs>=0){break;}
            }
            colors[i][2] = zs;
            red += cRMod;
            green += cGMod;
            blue += cBMod;
        }

    }

    private int[][] colors;

    private boolean useGradient;  
    /**
     * Same five-band rainbow as UltraSpiral's palette: red, yellow, green, blue, magenta and back
     * toward red in steps of 5 over 256 rows. It sets paletteStep to 1 and wrapLimit to 255, so
     * paletteIndex stays in 0..254 for either table.
     */
    private void buildGradient() {
   
        //rainbow palette
        gradient = new int[paletteSize][3];
        int reductionKoef =0;
        int reductionKoefB =255;
        for (int i = 0; i <= 50; i++) {
            gradient[i][0] = 255;
            gradient[i][1] = reductionKoef;
            gradient[i][2] = 0;
            reductionKoef+=5;           
        }
        reductionKoef =255;
        for (int i = 51; i <= 101; i++) {
            gradient[i][0] = reductionKoef;
            gradient[i][1] = 255;
            gradient[i][2] = 0;
            reductionKoef-=5;           
        }
        reductionKoef =255;
        reductionKoefB =0;
        for (int i = 102; i <= 152; i++) {
            gradient[i][0] = 0;
            gradient[i][1] = reductionKoef;
            gradient[i][2] = reductionKoefB;
            reductionKoef-=5; 
            reductionKoefB+=5;
        }
         reductionKoef =0;
        for (int i = 153; i <= 203; i++) {
            gradient[i][0] = reductionKoef;
            gradient[i][1] = 0;
            gradient[i][2] = 255;
            reductionKoef+=5; 
        }
         reductionKoefB =255;
        for (int i = 204; i <= 255; i++) {
            gradient[i][0] = 255;
            gradient[i][1] = 0;
            gradient[i][2] = reductionKoefB;
            reductionKoefB-=5;
        }

        paletteStep=1;
        wrapLimit = paletteSize - paletteStep;

    }

    private int[][] gradient;

    /**
     * Rotates the arm by org = k*57 for arm k (460/8 in integer math), so the eight arms take
     * rotations 0 through 399. It uses long products and the same 100000 division as initArms.
     */
    private void project() {
        screenX = new int[segments][zStep];
        screenY = new int[segments][zStep];
        int org = 0;//rotation of each arm
        for (int k = 0; k < segments; k++) {
            org = k * ( 460 / segments);
            for (int kk = 0; kk < zStep; kk++) {
                //rotate the arm's points by org
                long cosX = (long) TrigTable.cosine(org) * xPoints[kk];
                long sinY = (long) yPoints[kk] * TrigTable.sine(org);
                long sinX = (long) TrigTable.sine(org) * xPoints[kk];
                long cosY = (long) TrigTable.cosine(org) * yPoints[kk];

                screenX[k][kk] = centerX + (int) ((cosX - sinY) / 100000L);
                screenY[k][kk] = centerY + (int) ((sinX + cosY) / 100000L);
               
            }         
        }
        int pos = 0;

        // Quad pos = k*(zStep-1)+kk joins arm k and arm k+1 at steps kk and kk+1, with corners in
        // perimeter order: k/kk, k+1/kk, k+1/kk+1, k/kk+1.
        for (int k = 0; k < segments - 1; k++) {
            for (int kk = 0; kk < zStep - 1; kk++) {
                quadX[pos][0] = screenX[k][kk];
                quadX[pos][1] = screenX[k + 1][kk];
                quadX[pos][2] = screenX[k + 1][kk + 1];
                quadX[pos][3] = screenX[k][kk + 1];
                pos++;
            }
        }
        // Y corners use the same pos order, so row pos of quadX and quadY describes the same quad.
        pos = 0;
        for (int k = 0; k < segments - 1; k++) {
            for (int kk = 0; kk < zStep - 1; kk++) {
                quadY[pos][0] = screenY[k][kk];
                quadY[pos][1] = screenY[k + 1][kk];
                quadY[pos][2] = screenY[k + 1][kk + 1];
                quadY[pos][3] = screenY[k][kk + 1];
                pos++;
            }
        }
    }
    private int[][] quadX, quadY;

    /**
     * Builds one arm of zStep points whose distance from the center is Z*fraction/1000000, with
     * fraction growing by 57 per point. The angle grows by decay minus a share proportional to
     * that distance. At width 240, point 239 has fraction 13623 and distance 15183*13623/1000000 =
     * 206, where the angle step is 18 - 18*206/240 = 3, against 18 at the center.
     */
    private void initArms() {
        //pre-compute sin cos for extrusion (length in Z) on each arm

        angleRange = 0;
        int fraction = 0;
        int sXStep = 0;
        int angleIncrementer = 0;

        xPoints = new int[zStep];
        yPoints = new int[zStep];
        zPoints = new int[zStep];

        for (int k = 0; k < zStep; k++) {
            //Z is the length
            sXStep = (int) ((long) Z * fraction / (20000000/20));

            xPoints[k] = sXStep*TrigTable.cosine(angleRange)/100000;
            yPoints[k] = sXStep*TrigTable.sine(angleRange)/100000;
            zPoints[k] = sXStep;
            angleIncrementer = decay - decay * sXStep / screenWidth;//angle increment shrinks as the radius grows
            angleRange += angleIncrementer;

            fraction += 57;
        }

    }
    private int[] zPoints;

    /**
     * Drops the arrays and releases both cyclers; render needs init to run again before it can be
     * called.
     */
    public final void release() {

        image = null;
        r = null;
        cc.release();
        cc = null;
        ccB.release();
        ccB = null;
        xPoints = null;       
        yPoints = null;
        screenX = null;
        screenY = null;
        zPoints = null;
       
    }

    public final void render() {
        frame++;
        // On every eighth frame, about 18 in 100 times, the coloring is re-chosen: half the time
        // the gradient, otherwise a new preset ramp in a freshly allocated colors table.
        if(frame%segments==0&&ColorCycler.randomRange(r, 0, 100)<18){      
            // The result of this draw is discarded; the call only advances r.
            ColorCycler.randomRange(r, 0, 100);
            mode=1;      
            if (ColorCycler.randomRange(r, 0, 100) < 50) {
                useGradient=true;
            }else {
                useGradient = false;
                colors = new int[paletteSize][3];
                initPalette();
            }
        }
       
        if (mode == 0) {
            //STATIC

            for (int s = 0; s < 24*screenWidth/10; s += AstralEffects.imgWidth) {
                for (int k = 0; k < 24*screenHeight/10; k += AstralEffects.imgHeight) {
                    
                    graphics.drawImage(AstralEffects.imgSpiral, s + AstralEffects.imgWidth/2, k + AstralEffects.imgHeight/2, Graphics.VCENTER | Graphics.HCENTER);
                    if(ColorCycler.randomRange(r, 0, 8000)<2500){
                        
                        cc.setMaxAndRandomize(105+ColorCycler.randomRange(r, 0, 150), 105+ColorCycler.randomRange(r, 0, 150), 105+ColorCycler.randomRange(r, 0, 150));
                        ccB.setMaxAndRandomize(105+ColorCycler.randomRange(r, 0, 150), 105+ColorCycler.randomRange(r, 0, 150), 105+ColorCycler.randomRange(r, 0, 150));
                    }
                }
            }
        }

        int steps = zStep - 1;
        for (int i = 0; i < steps; i++) {
            int off = 0;
            if (mode == 0) {
                // In mode 0 the strip depends only on frame, and each quad takes the next cc
                // color; ccB is stepped alongside.
                off = frame % (segments-1);
                flashColor = cc.nextColor();
                ccB.nextColor();

                if(useGradient){
                    graphics.setColor(gradient[paletteIndex][0],gradient[paletteIndex][1], gradient[paletteIndex][2]);
                    paletteIndex+=paletteStep;
                    if(paletteIndex>=wrapLimit){paletteIndex-=wrapLimit;}
                }else{             
                    graphics.setColor(flashColor[0], flashColor[1], flashColor[2]);
                }
            } else {
                int index;               
                // index falls by one per frame and rises by one per step. It is clamped when frame
                // exceeds i + 100000 so that the remainder below is never negative. Example: frame
                // 1 with i = 0 gives 99999 % 7 = 4, and i = 1 gives 100000 % 7 = 5.
                if ((index = i + 100000 - frame) < 0) {
                    index = 100000;
                }
               
                off = index % (segments-1);//ring offset scrolls with the frame counter
               
                if(useGradient){
                    graphics.setColor(gradient[paletteIndex][0],gradient[paletteIndex][1], gradient[paletteIndex][2]);
                    paletteIndex+=paletteStep;
                    if(paletteIndex>=wrapLimit){paletteIndex-=wrapLimit;}
                }else{
                    graphics.setColor(colors[paletteIndex][0],colors[paletteIndex][1], colors[paletteIndex][2]);
                    paletteIndex+=paletteStep;
                    if(paletteIndex>=wrapLimit){paletteIndex-=wrapLimit;}
                   
                }
            }

            // Row i + off*(zStep-1) is step i of strip off. Since off stays in 0..6, the largest
            // row used is 238 + 6*239 = 1672, within the filled rows.
            Polygons.fillPolygon(graphics, quadX[i + off * (zStep - 1)], quadY[i + off * (zStep - 1)]);    
            
           
        }
        drawOverlay(graphics);
    }

    /**
     * Carries over between frames and between the gradient and colors tables; render advances it
     * once per quad.
     */
    private int paletteIndex = 0;
    /**
     * Last color taken from cc, used as the fill in mode 0 when the gradient is off.
     */
    private int[] flashColor;

    /**
     * Returns the buffer that render reuses every frame.
     */
    public final Image getImage() {
        return image;
    }
}

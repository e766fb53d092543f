/*
 * Draws an animated spiral of filled dots into an offscreen image, one arm per frame. init picks a
 * frame delay from the screen width, builds a single arm shape in initSpiral, and project rotates
 * copies of it into twelve arms around the screen center. initPalette sets the palette stepping,
 * and initColorsB builds a 256-entry color ramp that render walks dot by dot, with paletteIndex
 * carrying over from frame to frame. render clears the buffer, sometimes reseeds colors, draws one
 * arm, advances currentArm, then adds the shared overlay. The host fetches the result through
 * getImage.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UltraSpiral extends Visual {
    private boolean ready;
    /**
     * Rainbow table written by initPalette; render colors its dots from colorsB, not from this
     * table.
     */
    private int[][] palette;
    private ColorCycler cc;
    private Random r;
    private int[] xPoints;
    private int[] yPoints;
    private int decay;
    private int twist;
    private int segments;//number of spiral arms
    /**
     * Length scale of the arm; initSpiral multiplies it by fraction to get each point's distance
     * from the center.
     */
    private int Z;
    private int zStep;
    private int angleStep;
    private int radius;
    private Image image; 
    private int[][] colorsB;
    /**
     * Index of the single arm render draws; it moves by one per frame and wraps within
     * 0..segments-1.
     */
    private int currentArm;

    private int cR, cG, cB;
    private int centerX;
    private int centerY;
    private int[][] spiralXPoints;
    private int[][] spiralYPoints;
    /**
     * true steps currentArm upward each frame and false steps it downward; both directions wrap.
     */
    private boolean reverse = true;
   
    private Graphics graphics;  
    private boolean flash=false;
        
    /**
     * Stays set until the first initColorsB call, which is the only one that starts its ramp from
     * the preset color.
     */
    private boolean first =true;
    
    public final void init() {
        // Widths under 140 get a delay of 30, widths 140 to 179 get 18, and wider screens get
        // none.
        if (screenWidth < 140) {//screen is too small, limit frame rate
            AstralEffects.setFrameDelay(30);
        } else if (screenWidth < 180 && screenWidth >= 140) {
            AstralEffects.setFrameDelay(18);
        } else {
            AstralEffects.setFrameDelay(0);
        }
        
        // Offscreen buffer that render draws into and getImage returns; it must exist before
        // render runs.
        image = Image.createImage(screenWidth, screenHeight);
        graphics = image.getGraphics();
        
        r = new Random(System.currentTimeMillis());
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        // Random channel maxima of 100 plus a randomRange value up to 155, passed with their
        // halves to the ColorCycler below.
        int cRInit = 100 + ColorCycler.randomRange(r, 0, 155);
        int cGInit = 100 + ColorCycler.randomRange(r, 0, 155);
        int cBInit = 100 + ColorCycler.randomRange(r, 0, 155);
        
        segments = 12;//for the spiral arms, not twist
        radius = 1*screenWidth/4;
        // At width 240 this is 288000/98 = 2938, which initSpiral turns into an arm reaching about
        // 230 pixels out.
        Z = 200*6*screenWidth/98;
        zStep = 500;//steps along the spiral arms
        twist = 20;
        angleStep = 12;
        decay = 8;
        colorStep = 40;
        
        cc = new ColorCycler(cRInit / 2, cGInit / 2, cBInit / 2, cRInit, cGInit, cBInit, colorStep, 1);
       
        reverse = true;
        // initSpiral must run before project, which rotates xPoints and yPoints. initPalette must
        // run before render, because it sets paletteStep to 1 and wrapLimit to 255.
        initSpiral();
        project();
       
        ready = false;
       
        initPalette();
        
        // colorsB must be allocated here, before initColorsB fills its 256 rows; render indexes it
        // with paletteIndex.
        colorsB = new int[paletteSize][3];
        initColorsB();
  
    }

    /**
     * Rotates the single arm in xPoints/yPoints by k*(360/segments) for each arm k and stores the
     * screen coordinates. The products are taken in long so that a trig value times a coordinate
     * cannot overflow int. The division by 100000 matches the one initSpiral applies to the same
     * TrigTable values.
     */
    private void project() {
        spiralXPoints = new int[segments][zStep];
        spiralYPoints = new int[segments][zStep];
        
        int angle = 0;//rotation of each arm
        for (int k = 0; k < segments; k++) {
            angle = k * (360 / segments);
            for (int kk = 0; kk < zStep; kk++) {
                //rotate the arm's points by angle
                long cosX = (long) TrigTable.cosine(angle) * xPoints[kk];
                long sinY = (long) yPoints[kk] * TrigTable.sine(angle);
                long sinX = (long) TrigTable.sine(angle) * xPoints[kk];
                long cosY = (long) TrigTable.cosine(angle) * yPoints[kk];
                spiralXPoints[k][kk] = centerX + (int) ((cosX - sinY) / 100000L);
                spiralYPoints[k][kk] = centerY + (int) ((sinX + cosY) / 100000L);
            }
            
        }
    }

    /**
     * Builds one arm as zStep points. The distance from the center grows linearly with k through
     * fraction, while the angle advances by decay minus a share proportional to that distance, so
     * the winding slows outward. Example at width 240: Z is 2938, and at k = 499 fraction is
     * 1569355, so the distance is 2938*1569355/20000000 = 230. There the angle step is 8 -
     * 8*230/240 = 1, against 8 at the center. The long cast matters because that product, about
     * 4.6e9, exceeds int.
     */
    private void initSpiral() {
        //pre-compute sin cos for extrusion (length in Z) on each arm
        int fraction = 0;
        int angleIncrementer = 0;
        int angle = 0;
        int offsetVal = 0;
        
        xPoints = new int[zStep];
        yPoints = new int[zStep];
        zPoints = new int[zStep];
        //effectively 3 dimensional x,y,z coordinates
        for (int k = 0; k < zStep; k++) {
           
            //Z is the length of the spiral
            offsetVal = (int) ((long) Z * fraction / 20000000L);
            xPoints[k] = offsetVal * TrigTable.cosine(angle) / 100000;
            yPoints[k] = offsetVal * TrigTable.sine(angle) / 100000;
            zPoints[k] = offsetVal;
            angleIncrementer = decay - decay * offsetVal / screenWidth;//angle increment shrinks as the radius grows
            angle += angleIncrementer;           
            fraction += 3145;
        }
       
    }

    /**
     * Drops the buffers and releases cc; render must not run again until init rebuilds
     * spiralXPoints and the other arrays.
     */
    public final void release() {
      
        image = null;
        r = null;
        cc.release();
        cc = null;
        spiralXPoints = null;
        spiralYPoints = null;
        xPoints = null;
        yPoints = null;
        zPoints = null;
        
    }

    public final void render() {
       
        // Clearing to black every frame means only the arm drawn in this frame is visible.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // About 25 in 4000 frames rebuild colorsB and reset the palette stepping. Each such frame
        // then picks, about half the time each, flash mode with cycler step 1 or plain mode with
        // step 17.
        if(ColorCycler.randomRange(r, 0, 4000)<25){initColorsB(); initPalette(); if(ColorCycler.randomRange(r, 0, 100)<50){colorStep = 1; cc.setStep(colorStep); flash=true;} else {colorStep = 17; cc.setStep(colorStep);flash=false;}}
        // Separately, about 35 in 1000 frames get a fresh colorsB ramp only.
        if(ColorCycler.randomRange(r, 0, 1000)<35){initColorsB();} 
        
        for(int i=0;i<zStep-1;i++) {

            int drawSize;
            // Dot diameter grows with i. At width 240, radius 60 gives 1 + 720*i/10000, so i = 498
            // gives 36, while every i up to 55 yields less than 5 and is raised to 5.
            if(((drawSize=1+(angleStep*radius*i/((zStep*twist))))<5)){drawSize=5;}
           
            // Only in flash mode, about 10 in 4000 dots randomize the cycler maxima to 105 plus up
            // to 150 per channel.
            if(ColorCycler.randomRange(r, 0, 4000)<10&&flash){cc.setMaxAndRandomize(105+ColorCycler.randomRange(r, 0, 150), 105+ColorCycler.randomRange(r, 0, 150), 105+ColorCycler.randomRange(r, 0, 150));}
            
            graphics.setColor(colorsB[paletteIndex][0],colorsB[paletteIndex][1], colorsB[paletteIndex][2]);
            // paletteIndex carries over between frames. With step 1 and wrapLimit 255 it stays in
            // 0..254, and each frame's 499 dots move it 499 - 255 = 244 places, so an arm's colors
            // shift from one frame to the next.
            paletteIndex+=paletteStep;
            if(paletteIndex>=wrapLimit){paletteIndex-=wrapLimit;}
            // Each dot is drawn centerY/8 above its rotated point.
            graphics.fillArc(spiralXPoints[currentArm][i], spiralYPoints[currentArm][i] - centerY / 8, drawSize, drawSize, 0, 360);
            graphics.setColor(255-colorsB[paletteIndex][0],255-colorsB[paletteIndex][1], 255-colorsB[paletteIndex][2]);
        }
       
        // One arm is drawn per frame, so stepping currentArm makes the spiral appear to turn by
        // one arm's angle each frame.
        if(reverse){if(currentArm<segments-1){currentArm++;}else{currentArm=0;}}
        else{if(currentArm>0){currentArm--;}else{currentArm=segments-1;}}
        drawOverlay(graphics);
       
    }

    /**
     * Fills 256 rows in five bands stepping 5 per row: red to yellow (0..50), yellow to green
     * (51..101), green to blue (102..152), blue to magenta (153..203) and magenta back to red
     * (204..255). It also sets paletteStep to 1 and wrapLimit to 255, which render relies on;
     * paletteSize must be at least 256 for the last band to fit.
     */
    private void initPalette() {
      
        //rainbow palette
        palette = new int[paletteSize][3];
      
        int reductionKoef =0;
        int reductionKoefB =255;
        for (int i = 0; i <= 50; i++) {
            palette[i][0] = 255;
            palette[i][1] = reductionKoef;
            palette[i][2] = 0;
            reductionKoef+=5;           
        }
        reductionKoef =255;
        for (int i = 51; i <= 101; i++) {
            palette[i][0] = reductionKoef;
            palette[i][1] = 255;
            palette[i][2] = 0;
            reductionKoef-=5;           
        }
        reductionKoef =255;
        reductionKoefB =0;
        for (int i = 102; i <= 152; i++) {
            palette[i][0] = 0;
            palette[i][1] = reductionKoef;
            palette[i][2] = reductionKoefB;
            reductionKoef-=5; 
            reductionKoefB+=5;
        }
         reductionKoef =0;
        for (int i = 153; i <= 203; i++) {
            palette[i][0] = reductionKoef;
            palette[i][1] = 0;
            palette[i][2] = 255;
            reductionKoef+=5; 
        }
         reductionKoefB =255;
        for (int i = 204; i <= 255; i++) {
            palette[i][0] = 255;
            palette[i][1] = 0;
            palette[i][2] = reductionKoefB;
            reductionKoefB-=5;
        }

        paletteStep=1;
        wrapLimit = paletteSize - paletteStep;

    }

    /**
     * Shared cursor into colorsB; render advances it, and neither palette method resets it.
     */
    private int paletteIndex = 0;

    /**
     * Until initPalette resets them, the initializers give paletteStep = 5 and wrapLimit = 251.
     */
    private int paletteSize = 256;
    private int paletteStep =5;
    private int wrapLimit = paletteSize - paletteStep;
    private int[] zPoints;
    /**
     * Last preset drawn by initColorsB; a value with no case keeps the previous cR, cG and cB.
     */
    private int presetIndex = -1;
    /**
     * Builds a 256-entry ramp. Each channel starts from the preset on the first call, or 0 after
     * that, then moves by a random nonzero step per entry, and values outside 0..255 are reflected
     * back in.
     */
    private void initColorsB() {
        int red=0;
        int green=0;
        int blue=0;
        presetIndex = ColorCycler.randomRange(r, 0, 12);
               
        switch (presetIndex) {
           
        case 0:
            cR = 86;
            cG = 1;
            cB = 55;
            break;
        case 1:
            cR = 218;
            cG = 140;
            cB = 245;
            break;
        case 2:
            cR = 250;
            cG = 101;
            cB = 126;
            break;
        case 3:
            cR = 83;
            cG = 103;
            cB = 101;
            break;
        case 4:
            cR = 212;
            cG = 123;
            cB = 252;
            break;
        case 5:
            cR = 147;
            cG = 246;
            cB = 137;
            break;
        case 6:
            cR = 32;
            cG = 31;
            cB = 50;
            break;
        case 7:
            cR = 12;
            cG = 27;
            cB = 116;
            break;
        case 8:
            cR = 188;
            cG = 225;
            cB = 253;
            break;
        case 9:
            cR = 230;
            cG = 250;
            cB = 227;
            break;
        case 10:
            cR = 231;
            cG = 232;
            cB = 37;
            break;
        case 11:
            cR = 52;
            cG = 204;
            cB = 82;
            break;
        default:
            break;
        }
        
        //the preset only seeds the first palette, later ones start from black
        if (first) {
            red = cR;
            green = cG;
            blue = cB;
            first = false;
        }
   
        int cRMod=0;
        int cGMod=0;
        int cBMod=0;
        // Each channel redraws until its offset is nonzero, so no channel stays flat across the
        // ramp.
        while((cRMod=ColorCycler.randomRange(r, 0, 5)-2)==0){}
        while((cGMod=ColorCycler.randomRange(r, 0, 5)-2)==0){}
        while((cBMod=ColorCycler.randomRange(r, 0, 5)-2)==0){}
        for (int i = 0; i < 256; i++) {
            //mirror ranges if red, green, blue over/underflow
            int zs;
            // Above 255 folds to 510 - v and below 0 to -v, repeating until in range. Example: red
            // 250 with step 2 gives 252, 254, then 256 maps to 254 and 258 to 252; a start of 0
            // with step -2 gives -2, which maps to 2.
            for (zs=red;true;){
                if(zs>255){zs=255-(zs-255);}
                if(zs<0){zs=-zs;}
                if(zs<=255&&zs>=0){break;}
            }
            colorsB[i][0] = zs;
            for (zs=green;true;){
                if(zs>255){zs=255-(zs-255);}
                if(zs<0){zs=-zs;}
                if(zs<=255&&zs>=0){break;}
            }
            colorsB[i][1] = zs;
            for (zs=blue;true;){
                if(zs>255){zs=255-(zs-255);}
                if(zs<0){zs=-zs;}
                if(zs<=255&&zs>=0){break;}
            }
            colorsB[i][2] = zs;
            
            red += cRMod;
            green += cGMod;
            blue += cBMod;
        }
      
    }
    /**
     * Returns the buffer render just drew; the same Image object is reused every frame.
     */
    public final Image getImage() {
        return image;
    }
}

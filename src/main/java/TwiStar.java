/*
 * Animates a rotating star figure into an off-screen image, one frame per render call once init
 * has set up the screen-sized buffer, the palette and random parameters. Each frame places arms+1
 * filled dots on a circle whose signed radius sweeps back and forth through the center. The dots
 * are spaced petals/arms of a turn apart, and the whole figure turns by a rotation angle that
 * advances every frame. Color comes from a 256-entry RGB palette indexed by a phase that moves one
 * step per frame. Random draws may re-roll the shape and speed or pause the black background clear
 * so dots leave trails.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class TwiStar
	extends Visual
{

	private Image image;
	private Graphics graphics;
	private Random random;
	private int deltaX;
	private int deltaY;
	private int maxPeriod;
	private int minPeriod;
	private int period;
	private int angle;
	private int centerX;
	private int centerY;
	private int baseY;
	/**
	 * Each row is one RGB triple with channels in 0..255, filled by buildPalette.
	 */
	private int[][] palette;
	private int paletteSize=256;
	private int colorIndex=0;
	private int colorPhase=0;
	private int radius;
	private int maxRadius;
	private int rotation;
	private int rotationSpeed;
	private int petals = 0;
	private int arms = 0;
	private int radiusStep = 10;
	/**
	 * Growth step per frame, kept at 10; only the shrink step radiusStep is re-rolled.
	 */
	private int radiusStepUp = 10;
	private int colorStep;
	private boolean shrinking = false;
	private boolean trailing = false;
	private boolean flashing = true;
	private boolean drawLines = true;
	private int starSize;
	private int starRadius;
	private long lastFlashTime;

	/**
	 * Vertex positions from the latest render loop; slot i holds the dot for step i.
	 */
	private int[] pointsX;
	private int[] pointsY;
	private int pointX = 0;
	private int pointY = 0;
	private int lastX = 0;
	private int lastY = 0;
	
	public final void init() {
		// Wider screens get a shorter frame delay: 220 pixels and up use 10, 160 to 219 use 17,
		// narrower ones 30.
		if( screenWidth >= 220  ){
			AstralEffects.setFrameDelay(10);
		}else if(screenWidth < 220 && screenWidth >= 160){
		AstralEffects.setFrameDelay(17); 
		}else {
			AstralEffects.setFrameDelay(30); 	
		}
		// All drawing goes to this off-screen image, which getImage hands out; its Graphics is
		// kept for every later render.
		image = Image.createImage(screenWidth, screenHeight);
		graphics = image.getGraphics();
		this.period = 0;
		this.random = new Random(System.currentTimeMillis());
		this.centerX = screenWidth / 2;
		this.centerY = screenHeight / 2;
		this.baseY = this.centerY;
		// Example: a 320-pixel-high screen has centerY 160, so maxRadius is (140*3)/2 = 210;
		// starting at the negative end, the dots first move in toward the center.
		this.maxRadius = ((centerY - 20) * 3) / 2;
		this.radius = -maxRadius;
		buildPalette();
		this.maxPeriod = 7125;
		this.minPeriod = 1425;
		this.rotation = 0;
		this.rotationSpeed = 0;
		this.pointsX = new int[20];
		this.pointsY = new int[20];
		this.angle = 0;
		ColorCycler.randomRange(this.random, 0, 155);
		ColorCycler.randomRange(this.random, 0, 155);
		ColorCycler.randomRange(this.random, 0, 155);


		randomizeParams();	

	}

	public final void render() {

	
	 // While flashing is set, each frame starts from black; when a draw hits 4 the clearing stops
	 // and the time is noted, so frames pile on old ones until more than 1500 ms pass.
	 if( this.flashing ){
	 
		 this.graphics.setColor(0,0,0);
		 this.graphics.fillRect(0,0, screenWidth, screenHeight);
		if( ColorCycler.randomRange(this.random, 0, 100) == 4){
			this.flashing = false;
			this.lastFlashTime = System.currentTimeMillis();
		}
	 }else{
		 long elapsed = System.currentTimeMillis() - lastFlashTime;
		 if( elapsed > 1500){
			 this.flashing = true;
		 
		 }
	 
	 }
	 
	 if( !this.trailing){
		 if( ColorCycler.randomRange(this.random, 0, 40) == 5){
			 this.trailing = true;
		 }
	 
	 }else{
		if( ColorCycler.randomRange(this.random, 0, 115) == 5) 
			this.trailing = false;
	 }
	 this.trailing = false;

	 // Two separate draws may switch lines on or off; if both hit in one frame, off wins because
	 // it is checked last.
	 if( ColorCycler.randomRange(this.random, 0, 75) == 1){
		 this.drawLines = true;
	 }
	 if( ColorCycler.randomRange(this.random, 0, 75) == 2){
		 this.drawLines = false;
	 }
		 

	
	// The figure's color starts at the palette row for colorPhase, so it shifts one row per frame.
	this.colorIndex = this.colorPhase;
	this.graphics.setColor(this.palette[this.colorIndex][0], 
						   this.palette[this.colorIndex][1], 
						   this.palette[this.colorIndex][2] );
						   

	int cornerSquared = ( this.centerX * this.centerX +  this.centerY *  this.centerY);
	// Step i = arms lands at 360*petals degrees plus rotation, the same direction as step 0, so
	// the last dot overlaps the first.
	for (int i = 0; i <= this.arms; i++) {

		this.angle = (i)*(360)*(this.petals)/(this.arms);

		angle += rotation;

		// The product is computed in long and divided by 100000L before the center is added; a
		// negative radius puts the dot on the opposite side.
		pointX = (int) (TrigTable.cosine(angle) * ((long) this.radius) / (100000L));

		pointY = (int) (TrigTable.sine(angle) * ((long) this.radius) /(100000L));

		pointX += this.centerX;

		pointY += this.centerY;

		// draw a circle at each position

		this.deltaX =  pointX - this.centerX;

		this.deltaY =  pointY - this.centerY;
	
		// Integer division gives 0 until a dot is at least the corner distance out, so most dots
		// get size 2. Example on 240x320: cornerSquared is 40000, a dot at 210 gives 44100/40001 =
		// 1, size 22, which exceeds 240/20 = 12 and becomes 240/35 = 6. The +1 keeps the divisor
		// above zero.
		this.starSize = ( (this.deltaX * this.deltaX + deltaY *  this.deltaY) / (cornerSquared + 1))*20 + 2;
		
		if( this.starSize > screenWidth / 20 ){
			
			this.starSize = screenWidth / 35;
		}
		// With starRadius equal to starSize, the box of side 2*starSize is centered on the point.
		starRadius = starSize;
		
		graphics.fillArc(pointX - starRadius , pointY - starRadius, starSize * 2, starSize * 2,
						0, 360);
		
		// Segments join each dot to the previous one only while drawLines is false; step 0 is
		// skipped since lastX/lastY still hold the prior frame's last dot.
		if( i > 0 && !this.drawLines ){
				colorIndex += colorStep;
				if (this.colorIndex >= 256)
					colorIndex -= 256;
				else if( colorIndex < 0)
					colorIndex += 256;
				
				graphics.drawLine(this.lastX, this.lastY, pointX, pointY);				 
		}

		// Kept for the polygon below, which reads slots 0..arms-1.
		this.pointsX[i] = pointX;

		this.pointsY[i] = pointY;

		this.lastX = pointX;
		this.lastY = pointY;

	}


	// The radius swings between about -maxRadius and maxRadius, possibly one step past a bound,
	// reversing on the next frame. Example: from -210 at step 10 it reaches 210 after 42 frames.
	if( this.shrinking ){
		if (this.radius >= -(this.maxRadius))
			this.radius -= this.radiusStep;			
		else 
			shrinking=false;		

	}else{
				
		if (this.radius < this.maxRadius)
			this.radius += this.radiusStepUp;
		else 
			shrinking=true;
	}
	
	// Copies the first arms dots in reverse, leaving out the overlapping last one, outlines them
	// in a color from flipped palette lookups, then restores the palette color.
	if( this.trailing && this.arms != 6 && this.arms != 2){
		 colorIndex++;
		 if (colorIndex >= 256)
			colorIndex -= 256;
		else if( colorIndex < 0)
			colorIndex += 256;
		 int []arrx = new  int[arms];
		 for( int i = 0;i < arms;i++){
			 arrx[i] = this.pointsX[arms-1-i];
		 }
		 int []arry = new int[arms];
		  for( int i = 0;i < arms;i++){
			 arry[i] = this.pointsY[arms-1-i];
		 }
	
		 this.graphics.setColor( this.palette[255 - colorIndex][0],
						255 - this.palette[colorIndex][1],
						255 -this.palette[colorIndex][2]  );
						
			Polygons.drawPolygon( this.graphics, arrx, arry);  				
				this.graphics.setColor(this.palette[this.colorIndex][0], 
						   this.palette[this.colorIndex][1], 
						   this.palette[this.colorIndex][2] );
	
		
	}

	// Because 1000*rotation divides evenly, this adds rotationSpeed/1000 whole degrees; 7125 gives
	// 7 degrees per frame.
	this.rotation = ( this.rotationSpeed + 1000 * this.rotation) / 1000;
	if( this.rotation >= 360)
		this.rotation-=360;
	if( this.rotation < 0)
		this.rotation+=360;
	
	// A draw below 30 re-rolls shape, steps and speed mid-animation.
	if( ColorCycler.randomRange(this.random, 0, 2000) < 30)
		randomizeParams();
	this.colorPhase++;
	if( this.colorPhase >= 256)
		this.colorPhase-=256;
	
	this.drawOverlay(this.graphics);
}

private void randomizeParams(){
	// When petals is a multiple of arms, every i*360*petals/arms is a multiple of 360 and all dots
	// share one angle, so the method calls itself for new values.
	this.petals = ColorCycler.randomRange(this.random, 0, 35) + 1;
	this.arms = ColorCycler.randomRange(this.random, 0, 12) + 1;
	if( this.petals % this.arms == 0)
		randomizeParams();
	this.radiusStep = ColorCycler.randomRange(this.random, 0, 20) + 1;
	this.colorStep = ColorCycler.randomRange(this.random, 0, 20) + 1;
	// Re-drawn until below maxPeriod; period only serves as the upper bound for rotationSpeed.
	do{
	this.period = 1000 + ColorCycler.randomRange(this.random, 0, 56000);
  	}while( this.period >= this.maxPeriod );
	do
	this.rotationSpeed = 1 + ColorCycler.randomRange(this.random, 0, 1000);
	while( this.rotationSpeed > this.period );
	// A speed below minPeriod is replaced by maxPeriod, 7125.
	if( this.rotationSpeed < this.minPeriod )
		this.rotationSpeed = this.maxPeriod;
	
}

	/**
	 * render must not run after this, since it reads these fields.
	 */
	public final void release() {
		this.image = null;
		this.random = null;
		this.pointsX = null;
		pointsY = null;
		palette = null;

	}

	/**
	 * Five ramps of step 5: red to yellow (0-50), yellow to green (51-101), green to blue
	 * (102-152), blue to magenta (153-203), magenta back to red (204-255). Row 255 ends at
	 * (255,0,0) like row 0, so wrapping at 256 shows no jump.
	 */
	private void buildPalette() {
		this.palette = new int[this.paletteSize][3];
		
		int step = 5;

		int red = 0;
		int green = 0;
		int blue = 0;

		for (int i = 0; i <= 50; i++) {  
			this.palette[i][0] = 255;  
			this.palette[i][1] = red;
			this.palette[i][2] = 0;
			red += step;
		}
 	
		red=255;
		for (int i = 51; i <= 101; i++) { 
			this.palette[i][0] = red; //red
			this.palette[i][1] = 255; //green
			this.palette[i][2] = 0;   //blue
			red -= step;
		}
		
		green=255;
		blue=0;
		for (int i = 102; i <= 152; i++) {
			this.palette[i][0] = 0; //red
			this.palette[i][1] = green; //green
			this.palette[i][2] = blue;   //blue
			green -= step;
			blue += step;
		}

			red=0;
		for (int i = 153; i <= 203; i++) { 
			this.palette[i][0] = red; //red
			this.palette[i][1] = 0; //green
			this.palette[i][2] = 255;  //blue
			red += step;			
		}
		
	blue=255;	
		for (int i = 204; i <= 255; i++) { 
			this.palette[i][0] = 255; //red
			this.palette[i][1] = 0; //green
			this.palette[i][2] = blue;  //blue
		blue -= step;
		}

	}

	/**
	 * Returns the buffer render draws into; null after release.
	 */
	public final Image getImage() {
		return image;
	}	
}

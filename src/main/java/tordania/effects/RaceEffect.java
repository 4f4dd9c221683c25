/*
 * Animates two sprites that shuttle between a start point and a target point offset from a
 * reference position. Both share one AnimatedSprite controller, which is pointed at each segment's
 * transform before it renders. Each segment has a state: 0 moves toward the target, 1 plays
 * sequence 1 in place, and 2 moves back to the start. Call start before update draws anything;
 * update then advances and renders on every frame.
 */
package tordania.effects;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.effects2.AnimatedSprite;
import tordania.geometry.Axis;
import tordania.geometry.PointF;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.texture.EtcTexture;
import tordania.transform.PointRotationY;

public final class RaceEffect {
	private AnimatedSprite controller;
	private PointRotationY[] segments;
	private boolean active;
	private long lastTime;
	private int[] states;
	private PointF[] startPositions;
	private PointF[] targetPositions;
	private PointF[] positions;
	
	private float scale;
	private int count;
	
	public RaceEffect(float ref_x, float ref_y) {
		active = false;
		controller = new AnimatedSprite();
		controller.getMaterial().shader=GameContext.getShaderManager().getShaderId("etcalpha");
		
		count=2;
		// scale is 1/11000, so one leg takes 11000 clock units at the base scale; effect 2
		// stretches that to about 18333 and effect 3 to about 14667.
		scale=0.00009090909f;
		
		states=new int[count];
		states[0]=0;
		// Segment 1 begins at its target in state 2, so the two sprites start out moving in
		// opposite directions.
		states[1]=2;
		
		startPositions=new PointF[count];
		startPositions[0]=new PointF(-17f+ref_x,14.85f+ref_y);
		startPositions[1]=new PointF(-17f+ref_x,15.35f+ref_y);
		
		targetPositions=new PointF[count];
		targetPositions[0]=new PointF(-7.65f+ref_x,6f+ref_y);
		targetPositions[1]=new PointF(-7f+ref_x,6.5f+ref_y);
		
		segments=new PointRotationY[count];			
		segments[0]=new PointRotationY(startPositions[0].x,0,startPositions[0].y,0);		
		segments[1]=new PointRotationY(targetPositions[1].x,0,targetPositions[1].y,0);
		
		lastTime=Clock.now();
	}
	
	/**
	 * Keeps one segment in sequence 1 until frame 7 shows, then switches it to sequence 2 and
	 * state 2 so update sends it back.
	 */
	private void stepSegment(int pos,AndroidGL20 gl,Camera camera,Light light){		
		if (controller.getSequence()!=1) controller.selectSequence(1);
		
		drawSegment(pos, gl, camera, light);
		
		if (controller.getFrameIndex()==7) {
			controller.selectSequence(2);
			states[pos]=2;
		}
	}
	
	private void drawSegment(int pos,AndroidGL20 gl,Camera camera,Light light){
		controller.addNode(segments[pos]);
		controller.render(gl,camera,light);
	}

	/**
	 * effect_numeral picks the texture name and, for 2 or 3, shrinks scale; the frames are cut
	 * on the first call only, since selectSequence drops the plane's own coordinates.
	 */
	public final void start(int effect_numeral) {	
		controller.bindTexture(GameContext.getTextureManager().registerMaterial(new EtcTexture("race"+effect_numeral,true,11)));
			
		if (positions==null) {
		controller.loadSequence(0);	
		controller.loadSequence(1);
		controller.loadSequence(2);
		controller.resetFilter();		
		}
		controller.selectSequence(0);
		
		scale=0.00009090909f;
		if (effect_numeral==2) scale*=0.6f;		
		if (effect_numeral==3) scale*=0.75f;
		
		positions=new PointF[count];
		// These are velocities per clock unit in the X/Z plane: segment 0 covers 9.35 units of X,
		// so it moves about 0.00085 per unit at the base scale.
		positions[0]=new PointF((targetPositions[0].x-startPositions[0].x)*scale,(targetPositions[0].y-startPositions[0].y)*scale);
		positions[1]=new PointF((targetPositions[1].x-startPositions[1].x)*scale,(targetPositions[1].y-startPositions[1].y)*scale);
		
		active=true;
	}
		
	public final boolean update(AndroidGL20 gl,Camera camera,Light light) {
		if (active) {
			long current_time=Clock.now();
			// lastTime only changes while active, so the first update after start measures delay
			// from construction or the last active frame; the bound checks snap any overshoot to
			// the end point.
			float delay=current_time-lastTime;
			
			// While either segment plays its state-1 animation, only that segment is drawn, and
			// neither segment moves.
			if (states[0]==1) stepSegment(0,gl,camera,light);
			else {
				if(states[1]==1) stepSegment(1, gl, camera, light);
				else {			
					for(int i=0;i<count;i++){
						controller.setSequence(states[i]);
						
						if (states[i]==0){
							segments[i].addPosition(Axis.X,positions[i].x*delay);
							segments[i].addPosition(Axis.Z,positions[i].y*delay);
							// Passing the target on either coordinate ends the leg, since X grows
							// and Z shrinks on the way out.
							if (segments[i].getPosition(Axis.X)>=targetPositions[i].x ||
								segments[i].getPosition(Axis.Z)<=targetPositions[i].y) {
								states[i]=1;	
								segments[i].setPosition(targetPositions[i].x, 0, targetPositions[i].y);
							}
							drawSegment(i,gl,camera,light);
						} else {
							segments[i].addPosition(Axis.X,-positions[i].x*delay);
							segments[i].addPosition(Axis.Z,-positions[i].y*delay);
							if (segments[i].getPosition(Axis.X)<=startPositions[i].x ||
								segments[i].getPosition(Axis.Z)>=startPositions[i].y) {
								states[i]=0;
								segments[i].setPosition(startPositions[i].x, 0, startPositions[i].y);
							}		
							drawSegment(i,gl,camera,light);
						}
					}
				}
			}					
			lastTime=current_time;
		}
		return false;
	}						
}

/*
 * Builds and runs a 3D castle scene: the constructor assembles the castle, four villagers walking
 * fixed waypoint loops, the king, a marker layer, a pick square, clouds, a base model and a water
 * grid. Tile textures arrive through onTextureReady, onEvent and the loader tasks in updateTasks,
 * and every change rebuilds the wall tile layer through onTexturesReady. drawFrame renders
 * everything in a fixed order and clears paused, which lets loadStep run its restore pass once
 * before setting paused again. onTouchEvent moves the camera (tap to pick, drag to orbit, hold to
 * pan, two fingers to pan or zoom), and it shares gesture fields with drawFrame and onHide.
 */
package tordania.scene2;

import Platform.Browser.C_Canvas;
import Platform.ui.GameView;

import android.opengl.GLES20;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;

import app.main.GameController;
import app.message.Node2;
import app.protocol.variant.VariantBlock;
import app.protocol.variant.VariantValue;
import app.ui.panel.ClockPanel;
import tordania.scene.Camera;
import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.core.Trace;
import tordania.geometry.Axis;
import tordania.geometry.Vector3;
import tordania.render.BaseRenderable;
import tordania.render.RenderableArray;
import tordania.effects.PathFollower;
import tordania.effects2.CloudEffect;
import tordania.effects2.FountainCycle;
import tordania.effects2.KingWalker;
import tordania.effects2.MarkerLayer;
import tordania.effects2.ProgressScene;
import tordania.effects2.WallLayout;
import tordania.effects2.WaterEffect;
import tordania.graphics.mesh.Grid;
import tordania.scene4.SceneBuilder;
import tordania.scene4.SceneLoader;
import tordania.light.PointLight;
import tordania.model.ModelLoader;
import tordania.picking.RenderResources;
import tordania.picking.GridCoords;
import tordania.layout.BoardLayout;
import tordania.layout.TileLayerBuilder;
import tordania.shader2.ShaderType;
import tordania.texture.EtcTexture;
import tordania.transform.PointRotationY;
import app.CrashReport;

import java.util.Iterator;

/**
	* Castle scene with villagers, builder, wall tiles and water.
*/
public final class CastleScene extends Scene
{
	/**
	 * Set by the constructor, so it holds the most recently built scene.
	 */
	private static CastleScene instance=null;

	private WallLayout wall;
	private WaterEffect bottomCastle;
	private RenderableArray walls;
	private boolean loaded;
	private final int loadCount=0;
	/**
	 * True means loadStep has nothing to do; drawFrame clears it after each frame and loadStep
	 * sets it again.
	 */
	private boolean paused;
	private BaseRenderable waves;
	private CloudEffect water;
	private KingWalker builder;
	/**
	 * Exactly four villagers, index i walking path i+1; setFlags and onData address indices 0 to 3
	 * directly.
	 */
	private FountainCycle[] willagers;
	private MarkerLayer markers;
	private BoardLayout pathFinder;

	public CastleScene(){
		loaded=true;
		paused=true;
		// Any exception is logged and construction goes on, so fields assigned after the failing
		// step stay null; visible and ready are still set below.
		try{
			instance=this;
			setShape(7,3f);
			sceneType=0;
		this.light=new PointLight();
			pathFinder=new BoardLayout(scale);
			sceneLoader=new SceneLoader();
			new SceneBuilder();

			SceneBuilder.buildCastleScene(this);
			SceneBuilder.addFountain(this);
			// The named "willager" object is the template copied by the first villager cycle.
			FountainCycle master=(FountainCycle)SceneLoader.getNamedObject("willager");
			FountainCycle[] cycles=new FountainCycle[4];
			// Each path is a list of {x, y, z} waypoints at a constant height of 0.12, handed to
			// one PathFollower.
			float[][] path1={{
				-10.4f, 0.12f, 10.5f
			},{
				-10.4f, 0.12f, 6f
			},{
				-10.25f, 0.12f, 5.25f
			},{
				-10.25f, 0.12f, 5f
			},{
				-11f, 0.12f, 3f
			},{
				-12f, 0.12f, 3f
			},{
				-13f, 0.12f, 4f
			},{
				-13.5f, 0.12f, 4.5f
			},{
				-15.5f, 0.12f, 5f
			},{
				-15.5f, 0.12f, 6f
			},{
				-15.25f, 0.12f, 6.75f
			},{
				-13.75f, 0.12f, 7.8f
			},{
				-13.1f, 0.12f, 7.7f
			},{
				-12.5f, 0.12f, 7.5f
			},{
				-10.4f, 0.12f, 7f
			},{
				-10.4f, 0.12f, 13.5f
			},{
				-4.5f, 0.12f, 13.5f
			},{
				-4.5f, 0.12f, 10.5f
			}};
			float[][] path2={{
				-12f, 0.12f, -10.5f
			},{
				-7.5f, 0.12f, -10.5f
			},{
				-7.5f, 0.12f, -7.5f
			},{
				-1.65f, 0.12f, -7.5f
			},{
				-4.5f, 0.12f, -10.5f
			},{
				-12f, 0.12f, -10.5f
			},{
				-12f, 0.12f, -4.5f
			},{
				-13.5f, 0.12f, -4.5f
			},{
				-14.5f, 0.12f, -4.3f
			},{
				-16.5f, 0.12f, -4.5f
			},{
				-16.5f, 0.12f, -7.65f
			},{
				-16f, 0.12f, -8f
			},{
				-12f, 0.12f, -8f
			}};
			float[][] path3={{
				10.5f, 0.12f, -10.4f
			},{
				10.5f, 0.12f, -4.5f
			},{
				7.5f, 0.12f, -4.5f
			},{
				4.5f, 0.12f, -7.75f
			},{
				4.5f, 0.12f, -10.4f
			},{
				10.5f, 0.12f, -10.4f
			},{
				10.5f, 0.12f, -4.5f
			},{
				13.4f, 0.12f, -4.5f
			},{
				13.4f, 0.12f, -10f
			},{
				13f, 0.12f, -10.4f
			}};
			float[][] path4={{
				10.4f, 0.12f, 10.5f
			},{
				10.4f, 0.12f, 4.5f
			},{
				7.4f, 0.12f, 4.5f
			},{
				7.4f, 0.12f, 6.25f
			},{
				10.4f, 0.12f, 10.5f
			},{
				4.5f, 0.12f, 10.5f
			},{
				2f, 0.12f, 12.3f
			},{
				2f, 0.12f, 13.4f
			},{
				7f, 0.12f, 13.4f
			},{
				7.2f, 0.12f, 10.5f
			}};
			// Only cycles[0] copies the master; cycles 1 to 3 copy cycles[0]. Each cycle gets its
			// own rotation node and its own path.
			cycles[0]=new FountainCycle(master);
			cycles[0].addNode(new PointRotationY(0,0,0,0));
			cycles[0].addEffect(new PathFollower(path1,(byte)0));
			addActor(cycles[0]);
			cycles[1]=new FountainCycle(cycles[0]);
			cycles[1].addNode(new PointRotationY(0,0,0,0));
			cycles[1].addEffect(new PathFollower(path2,(byte)0));
			addActor(cycles[1]);
			cycles[2]=new FountainCycle(cycles[0]);
			cycles[2].addNode(new PointRotationY(0,0,0,0));
			cycles[2].addEffect(new PathFollower(path3,(byte)0));
			addActor(cycles[2]);
			cycles[3]=new FountainCycle(cycles[0]);
			cycles[3].addNode(new PointRotationY(0,0,0,0));
			cycles[3].addEffect(new PathFollower(path4,(byte)0));
			addActor(cycles[3]);
			// The array is stored only after all four cycles exist, so a failure above leaves
			// willagers null, which setFlags and onData check for.
			willagers=cycles;
			builder=SceneBuilder.addKing(this);
			markers=new MarkerLayer();
			addActor(markers);

			// The pick square is moved to the tapped spot, or faded out, by onTouchEvent.
			picker=SceneBuilder.createSquare(scale,this);
			wall=(WallLayout)SceneLoader.getNamedObject("wall");
			water=SceneBuilder.createClouds();
			water.getMaterial().setVisible(true);

			EtcTexture clap=new EtcTexture("wateretc");
			clap.dispose();
			EtcTexture castle=new EtcTexture("bottomcastle",false,9);
			BaseRenderable drawable;
			drawable = ModelLoader.loadDrawable("bottomcastle",false);
			// The base model is offset, scaled by 1.25 on x and z, and drawn with culling and
			// depth testing off; drawFrame renders it before the actors.
			bottomCastle=new WaterEffect(drawable);
			bottomCastle.addNode(new PointRotationY(3.5f,0,-1.7f,0));
			bottomCastle.getRootNode().setScale(1.25f, 1f, 1.25f);
			bottomCastle.getState().cullFace=false;
			bottomCastle.getState().depthTest=false;
			bottomCastle.getMaterial().loadTexture(castle);
			waves=new Grid(48f,48f,10, 10, 1, 1);
			waves.addNode(new PointRotationY(0,-0.04f,0,0));
			waves.getMaterial().loadTexture(clap);
			waves.getMaterial().loadTextureByName("keawaves");
			Node2.sharedOffset.handleEvent(new Node2(loadMessage,loadDoneMessage,null));
		}catch(Exception ex){CrashReport.logger.logException(ex);ex.printStackTrace();}
		// These run even when the try block failed.
		visible=false;
		ready=true;
	}

	/**
		* Creates the scene with the given tile textures; the wall is added when locks is set.
	*/
	public CastleScene(VariantValue[] cached, boolean locks){
	    // this() does the full setup first. The tile layer is then built from the cached textures,
	    // and loaded keeps locks for later rebuilds, which use it to decide whether the wall is
	    // shown.
	    this();
		try {this.textures=cached;
			walls=TileLayerBuilder.createTileLayer(this.textures,this);
		}catch(Exception ex){CrashReport.logger.logException(ex);ex.printStackTrace();}
		this.loaded = locks;
		if(locks)addActor(wall);
	}

	/**
	 * Returns null until a scene has been constructed.
	 */
	public static CastleScene getInstance(){
	    return instance;
	}

	@Override
	public final void onEnter(){
		// If the constructor failed and bottomCastle or waves is null, the resulting exception is
		// logged here.
		try {
		    reset();
		    bottomCastle.reset();
		    waves.reset();
		}
		catch(Exception ex){CrashReport.logger.logException(ex);ex.printStackTrace();}
	}

	public final void mark(int spot){
        Trace.debug(getClass(), "mark " + spot);
        // The marker height is the tile material's scale times the tile's Y position, for example
        // 2 × 0.3 = 0.6; an empty slot uses 0.5.
        markers.mark(spot, walls.getChild(spot)!=null?walls.getChild(spot).getMaterial().getScale()*walls.getTransform(spot).getPosition(Axis.Y):0.5f);
	}

	public final void unmark(int spot) {
        Trace.debug(getClass(), "unmark " + spot);
        markers.unmark(spot);
    }

	public final void clearMarkers() {
	    markers.clearMarks();
    }

	@Override
	public final void onTextureReady(int id, VariantValue data){
		try{
		// Only the flags of the incoming data are kept in the slot. The whole tile layer is then
		// rebuilt with the current loaded flag.
		textures[id]=new VariantValue(data.flags, (byte)0);
		onTexturesReady(textures,loaded);
		}catch(Exception ex){CrashReport.logger.logException(ex);ex.printStackTrace();}
	}

	@Override
	public final void onEvent(VariantBlock event,boolean worldCastle){
        // The rebuild uses worldCastle. event.enabled is stored only afterwards, so it affects
        // later rebuilds, not this one.
        onTexturesReady(event.blocks[0].items, worldCastle);
		loaded=event.enabled;
	}

	@Override
	public final void onUpdate(){}

	@Override
	public final void drawFrame(AndroidGL20 gl){
		currentScene=sceneType;
		try{
		ClockPanel.setVisible(true);
		C_Canvas.setFlag(false);
		if(ResourceLands2d.getInstance()!=null)ResourceLands2d.getInstance().loadStep();
		if(WorldMapScreen.getInstance()!=null){
			WorldMapScreen.getInstance().unloadMap();
		}
		// speedZ holds the press time and pinchFailed 1 means one finger. With a press at t=0, a
		// frame at 300 ms shows the indicator, and a frame at 400 ms sets needsRedraw if the
		// indicator reports dragging, which switches ACTION_MOVE into pan mode.
		if(!needsRedraw &&
			speedZ!=0 &&
			!dragging &&
			pinchFailed==1){
			// a press held in place shows the indicator, then switches to panning
			if(!state.isActive() && System.currentTimeMillis()-speedZ>250){
				state.showAt(targetX,targetY);
			}
			if(System.currentTimeMillis()-speedZ>350 && state.isDragging()){
				needsRedraw=true;
			}
		}
		// The view matrix is refreshed after the base frame so that the light and every render
		// below use the current camera.
		super.drawFrame(gl);
		camera.updateViewMatrix();
		// Draw order is base model, loader tasks, actors, wall tiles, waves, overlays, top actors,
		// clouds, then the hold indicator at the last touch point.
		GLES20.glDisable(GLES20.GL_BLEND);
		light.update(camera);
		bottomCastle.render(gl, camera, light);
		GameContext.getShaderManager().useShaderOfType(ShaderType.PerPixelTexturedShaderNoLight);
		updateTasks(gl);

		for(int i=0;i<actors.size();i++){
			actors.get(i).render(gl, camera, light);
		}
		if(walls!=null)walls.render(gl, camera, light);

		waves.render(gl, camera, light);
		for(int i=0;i<overlays.size();i++){
			overlays.get(i).render(gl, camera, light);
		}
		for(int i=0;i<topActors.size();i++){
			topActors.get(i).render(gl, camera, light);
		}
		water.render(gl, camera, light);
		state.moveTo(offsetX,offsetY);
		state.render(gl,camera,light);

		// An exception above skips this call, but paused is still cleared below.
		endOffscreen();

		} catch(Exception ex){CrashReport.logger.logException(ex);ex.printStackTrace();}
		// Allows the next loadStep call to do its work.
		paused=false;
	}

	@Override
	protected final void updateTasks(AndroidGL20 gl){
		if (!loaders.isEmpty()) {
			// One timestamp is shared by every task updated in this pass.
			long deltaTime = Clock.now();
			boolean haveTexturesChanged = false;
			Iterator i = loaders.iterator();
			while (i.hasNext()) {
				currentTask = (ProgressScene) i.next();
				if (currentTask != null) {
					boolean completed = currentTask.update(deltaTime, gl, camera, light);
					if (completed) {
						// A target with zero flags empties its slot. A target whose flags differ
						// from the slot replaces it, and the continue keeps the task so that its
						// next completion finds equal flags and removes it. A target with equal
						// flags is removed at once.
						if(currentTask.getTarget().flags == 0){
							textures[currentTask.getSlot()]=null;
							haveTexturesChanged=true;
						}else if(currentTask.getTarget().flags!=textures[currentTask.getSlot()].flags){
							textures[currentTask.getSlot()] = currentTask.getTarget();
							haveTexturesChanged = true;
							continue;
						}
						i.remove();
					}
				}
			}
			// Several finished tasks cause only one rebuild.
			if (haveTexturesChanged) onTexturesReady(textures, loaded);
		}
	}

	/*
		* Callback when textures are ready.
	*/
	@Override
	protected final void onTexturesReady(VariantValue[] textures, boolean mode){
		// The tile layer is rebuilt from scratch every time.
		this.textures=textures;
		clearTiles();
		// Removing before the conditional add keeps repeated rebuilds from stacking the wall.
		removeActor(wall);
        if(mode)addActor(wall);
		walls=TileLayerBuilder.createTileLayer(textures,this);
	}

	/**
		 * Scene control handler.
		 */
			@Override
			public final void onData(byte[] data){
				// Byte 0 is the action and only action 0 is handled; byte 1 must be a state from 0
				// to 3, otherwise the message is ignored.
				switch(data[0]){
					case 0:
						if(data[1]<0 || data[1]>3) return;
						// The king's state is set on every message, even when the villagers
						// already show this state.
						builder.setState(data[1]);
						// The texture is loaded and the villagers plus the "builder" object
						// switch only when villager 0's state differs.
						if(null!=willagers && willagers[0].getCurrentState()!=data[1]){
							// Villager 0 stands for all four. With data {0, 2}, texture
							// "willager2" is registered once and shared by the four villagers and
							// the named "builder" object.
							int src=GameContext.getTextureManager().registerMaterial(new EtcTexture("willager"+(int)data[1],false,9));
							willagers[0].switchState(data[1],src);
							willagers[1].switchState(data[1],src);
							willagers[2].switchState(data[1],src);
							willagers[3].switchState(data[1],src);
							((FountainCycle)SceneLoader.getNamedObject("builder")).switchState(data[1],src);
						}
						break;
					default:Log.e("Castle", "passByteArray: unknown action "+data[0]);
				}
			}

	/**
	 * frame needs at least four entries; entry i enables villager i.
	 */
	public final void setFlags(boolean[] frame){
		if(willagers!=null){
			willagers[0].setEnabled(frame[0]);
			willagers[1].setEnabled(frame[1]);
			willagers[2].setEnabled(frame[2]);
			willagers[3].setEnabled(frame[3]);
		}
	}

	/**
		* Handles touch input: tap to select a spot, drag to rotate, hold to pan, pinch to zoom.
	*/
	@Override
	public final boolean onTouchEvent(MotionEvent event){
		// Touches are ignored while the controller is busy; a tap below sets busy.
		if(GameController.instance!=null && GameController.instance.isBusy())return false;
		float x=event.getX();
		float y=event.getY();
		// The latest point, where drawFrame moves the hold indicator.
		offsetX=x;
		offsetY=y;
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				offsetZ=event.getX();
				targetZ=event.getY();
				speedX=0;
				// Gesture state: speedZ is the press time and speedX the movement accumulated
				// since the press; pinchFailed is 0 for none, 1 for one finger and 2 for two;
				// dragging means orbit and needsRedraw means pan. offsetZ/targetZ hold the last
				// orbit point and targetX/targetY the last pan point.
				speedZ=System.currentTimeMillis();
				dragging=false;
				needsRedraw=false;
				pinchFailed=1;
			    targetX=event.getX();
				targetY=event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap lasts under 500 ms and moves less than 10% of the viewport height, for
				// example under 108 px on a 1080 px tall view.
				if (System.currentTimeMillis()-speedZ  < 500 && speedX < 0.1f*RenderResources.getViewport()[3] ) {
				    // pickSquare returns -1 when no square is hit, and the pick square then fades
				    // out.
				    int spotIndex=RenderResources.pickSquare(shapeType, scale, event.getX(), event.getY(), camera.getViewMatrix(), Camera.getProjectionMatrix());
					if(spotIndex!=-1){
                        PointRotationY node=BoardLayout.spotAt(spotIndex);
                        picker.setPosition(node.getRawValues()[0],node.getRawValues()[2]);
                        if(GameController.instance!=null){
                        	// The picked index is converted with ringOffsetSum before it is passed
                        	// to selectEntry.
                        	int originalIndex=GridCoords.ringOffsetSum(spotIndex, shapeType);
							Trace.debug(getClass(), "Click "+originalIndex);
							GameController.instance.beginBusy();
							GameView.selectEntry(originalIndex);
						}
					}else picker.fadeOut();
				}
				// Lifting the finger ends every gesture mode and hides the indicator.
				speedZ = 0;
				dragging = false;
				pinchFailed=0;
				needsRedraw = false;
				state.deactivate();
				break;
			case MotionEvent.ACTION_MOVE:
				if(pinchFailed==1){
					// Orbiting starts once the finger moves more than 2.5% of the viewport height
					// from the last point, for example 27 px on 1080 px, unless panning has
					// already begun.
					if(!dragging && !needsRedraw && (Math.abs(offsetZ - x)  > RenderResources.getViewport()[3] * 0.025f || Math.abs(targetZ - y) > RenderResources.getViewport()[3] * 0.025f)) {
						state.deactivate();
						dragging = true;
						offsetZ = x;
						targetZ = y;
					}
					speedX+=Math.abs(offsetZ-x)+Math.abs(targetZ-y);
					if(dragging){
						// Vertical movement changes the elevation, scaled by defaultZoom/75, and
						// the result is clamped to 13 to 70 degrees.
						setElevation(getElevation()+(targetZ-y)*(defaultZoom/75));

						if(getElevation()>70){
							setElevation(70);
						}
						if(getElevation()<13){
							setElevation(13);
						}
						// Spherical placement with 0.017453292 turning degrees into radians: at
						// elevation 60, azimuth 0 and size 10, y = 5, x = 0 and z ≈ 8.66.
						getPosition().y=FloatMath.cos(getElevation()*0.017453292f)*getSize();
						setAzimuth(getAzimuth()+(offsetZ-x)*rotationSpeed);
						getPosition().x=FloatMath.sin(getAzimuth()*0.017453292f)*FloatMath.sin(getElevation()*0.017453292f)*getSize();
						getPosition().z=FloatMath.cos(getAzimuth()*0.017453292f)*FloatMath.sin(getElevation()*0.017453292f)*getSize();
						// Clouds are shown only while the orbit height minus 1.5 is above the
						// cloud layer's y.
						if(getPosition().y-1.5F>water.getRootNode().getRawValues()[1]){
							water.getMaterial().setVisible(true);
						} else water.getMaterial().setVisible(false);
						camera.eye.set(getPosition().x+getCameraPosition().x, getPosition().y+getCameraPosition().y, getPosition().z+getCameraPosition().z);
						offsetZ=x;
						targetZ=y;
					}else if(needsRedraw){
						// Screen deltas are turned into world x/z movement. rot and rot2 are the
						// view direction's angles against lightDirection and upVector in degrees
						// (57.2957… per radian), replaced by their 360° complement depending on
						// the side of the target the eye is on.
						float moveX=x-targetX;
						float moveY=targetY-y;
						float sensitivity=defaultZoom*getSize()/11000f;
						target=new Vector3(camera.target.x-camera.eye.x,0,camera.target.z-camera.eye.z);
						float cosrot=Vector3.dot(lightDirection, target)/target.length();
						float cosrot2=Vector3.dot(upVector, target)/target.length();
							float rot,rot2;
							if(this.camera.eye.z>this.camera.target.z)rot=(float)(Math.acos(cosrot)*57.295780181884766);
							else rot=360-(float)(Math.acos(cosrot)*57.295780181884766);
							if(this.camera.eye.x>this.camera.target.x)rot2=(float)(Math.acos(cosrot2)*57.295780181884766);
							else rot2=360-(float)(Math.acos(cosrot2)*57.295780181884766);
							lookAt.x+=(FloatMath.cos(0.017453292f*rot2)*moveX+FloatMath.cos(0.017453292f*rot)*moveY)*sensitivity;
							lookAt.z+=(FloatMath.sin(rot*0.017453292f)*moveY+FloatMath.sin(rot2*0.017453292f)*moveX)*sensitivity;
						// The look-at point is clamped to a square of half-width shapeType × scale
						// / 2; with shapeType 7 and scale 3 that is ±10.5.
						float max=shapeType*scale*0.5f;
						if(lookAt.x>max)lookAt.x=max;
						if(lookAt.x<-max)lookAt.x=-max;
						if(lookAt.z>max)lookAt.z=max;
						if(lookAt.z<-max)lookAt.z=-max;
						getCameraPosition().set(lookAt);
						camera.eye.set(getPosition().x+getCameraPosition().x, getPosition().y+getCameraPosition().y, getPosition().z+getCameraPosition().z);
						camera.target.set(axis.x+getCameraPosition().x, axis.y+getCameraPosition().y, axis.z+getCameraPosition().z);
						targetX=x;
						targetY=y;
					}
				}else if(pinchFailed==2){
					// Moving the press time back 2000 ms makes the later tap test fail, so a
					// two-finger gesture never selects a spot.
					speedZ-=2000;
					state.deactivate();
					float newPinchDistance=getPinchDistance(event);
					speedX+=Math.abs(pinchBaseDistance-newPinchDistance);
					try{
					float x2=event.getX(1);
					float y2=event.getY(1);
					float moveX=x-targetX;
					float moveY=targetY-y;
					float vendorX=(x2-speedY);
					float vendorY=(originY-y2);
					boolean doCenterDrag=false;
					// speedY and originY hold the previous second-finger position. A cosine of at
					// least 0.9 means both fingers moved in nearly the same direction; they then
					// pan unless one moved more than four times as far as the other, for example
					// 10 px and 12 px pan while 10 px and 50 px do not.
					if(!((moveX*vendorX+moveY*vendorY)/(FloatMath.sqrt((vendorX*vendorX+vendorY*vendorY))*FloatMath.sqrt((moveX*moveX+moveY*moveY)))<0.9f)){ //if operands are parallel
						float masterDistance=FloatMath.sqrt((x-targetX)*(x-targetX)+(y-targetY)*(y-targetY));
						float midDistance=FloatMath.sqrt((x2-speedY)*(x2-speedY)+(y2-originY)*(y2-originY));
						if((masterDistance>4*midDistance ||
							midDistance>masterDistance*4)){

						}else doCenterDrag=true;
					}
					if(doCenterDrag){
						// both fingers move together: pan the view
						float sensitivity=defaultZoom*getSize()/11000f;
						target=new Vector3(camera.target.x-camera.eye.x,0,camera.target.z-camera.eye.z);
						float cosrot=Vector3.dot(lightDirection, target)/target.length();
						float cosrot2=Vector3.dot(upVector, target)/target.length();
						float rot,rot2;
						if(this.camera.eye.z>this.camera.target.z)rot=(float)(Math.acos(cosrot)*57.295780181884766);
						else rot=360-(float)(Math.acos(cosrot)*57.295780181884766);
						if(this.camera.eye.x>this.camera.target.x)rot2=(float)(Math.acos(cosrot2)*57.295780181884766);
						else rot2=360-(float)(Math.acos(cosrot2)*57.295780181884766);
						lookAt.x+=(FloatMath.cos(0.017453292f*rot2)*moveX+FloatMath.cos(0.017453292f*rot)*moveY)*sensitivity;
						lookAt.z+=(FloatMath.sin(rot2*0.017453292f)*moveX+FloatMath.sin(rot*0.017453292f)*moveY)*sensitivity;
						float max=shapeType*scale*0.5f;
						if(lookAt.x>max)lookAt.x=max;
						if(lookAt.x<-max)lookAt.x=-max;
						if(lookAt.z>max)lookAt.z=max;
						if(lookAt.z<-max)lookAt.z=-max;
						getCameraPosition().set(lookAt);
						camera.eye.set(getPosition().x+getCameraPosition().x, getPosition().y+getCameraPosition().y, getPosition().z+getCameraPosition().z);
						camera.target.set(axis.x+getCameraPosition().x, axis.y+getCameraPosition().y, axis.z+getCameraPosition().z);
					}
					targetX=event.getX();
					targetY=event.getY();
					speedY=event.getX(1);
					originY=event.getY(1);

					// Zoom steps only when the spread changes by more than 0.5% of the viewport
					// height.
					if(Math.abs(pinchBaseDistance-newPinchDistance)  > RenderResources.getViewport()[3] * 0.005f) {
						float dustZ=pinchBaseDistance-newPinchDistance;
						// average the zoom step over the last three pinch deltas
						if(pending.size()>=3){
							pending.remove(0);
							pending.add(pinchBaseDistance-newPinchDistance);
							float dustX=pending.get(0)+pending.get(1);
							dustZ=(dustX+pending.get(2))/3;
						}else pending.add(dustZ);
						// Fingers closing make the delta positive, so size grows; size is clamped
						// to its min and max.
						setSize(getSize()+dustZ*scaleFactor);
						if(getSize()>getMaxSize()){
							setSize(getMaxSize());
						}
						if(getSize()<getMinSize()){
							setSize(getMinSize());
						}
						getPosition().y=FloatMath.cos(getElevation()*0.017453292f)*getSize();
						getPosition().x=FloatMath.sin(getAzimuth()*0.017453292f)*FloatMath.sin(getElevation()*0.017453292f)*getSize();
						getPosition().z=FloatMath.cos(getAzimuth()*0.017453292f)*FloatMath.sin(getElevation()*0.017453292f)*getSize();
						if(getPosition().y-1.5F>water.getRootNode().getRawValues()[1]){
							water.getMaterial().setVisible(true);
						} else water.getMaterial().setVisible(false);
						camera.eye.set(getPosition().x+getCameraPosition().x, getPosition().y+getCameraPosition().y, getPosition().z+getCameraPosition().z);
						// The base distance is reset only after a step is applied, so small
						// changes add up until they pass the threshold.
						pinchBaseDistance = getPinchDistance(event);
					}
					}catch(Exception ex){pinchFailed=0;return false;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				pinchFailed=2;state.deactivate();
				// Records the start spread and both finger positions for the MOVE handling above.
				pinchBaseDistance = getPinchDistance(event);
				try{
				targetX=event.getX();
				targetY=event.getY();
				speedY=event.getX(1);
				originY=event.getY(1);
				}catch(Exception ex){pinchFailed=0;}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After one finger lifts, the remaining finger's moves are ignored until a new
				// press.
				pinchFailed=0;
		}
		return true;
	}

	@Override
	public final void onHide(){
		// Clears the gesture state so a hold or drag does not carry over when the scene returns.
		Trace.debug(getClass(),"leaving scene. Lock is active: "+GameController.instance.isBusy());
		speedZ=0;
		dragging=false;
		pinchFailed=0;
		needsRedraw=false;
		state.deactivate();
		if(walls!=null && walls.listener!=null)walls.listener.stop();
	}

	public final void loadStep(){
		// Does its work once per drawn frame: it restores actor and overlay textures and releases
		// their states, then updates the wall tiles. paused is set again even when this fails.
		if(!paused){
		try{
			for(int i=0;i<actors.size();i++){
				GameContext.getTextureManager().restoreMaterial(actors.get(i).getMaterial().getTexture());
				actors.get(i).getState().release();
			}
			for(int i=0;i<overlays.size();i++){
				GameContext.getTextureManager().restoreMaterial(overlays.get(i).getMaterial().getTexture());
				overlays.get(i).getState().release();
			}
			GameContext.getTextureManager().restoreMaterial(SceneLoader.getBufferHandle(1));
			if(walls!=null)walls.updateChildren();
		}catch(Exception ex){ex.printStackTrace();CrashReport.logger.logException(ex);}
		paused=true;
		if(walls!=null && walls.listener!=null)walls.listener.stop();
		}
	}
}

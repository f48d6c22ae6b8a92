/*
 * Runs the client's main gameplay state: it sets up the world, camera, HUD, console command and
 * network callbacks, then asks the server for a time sync (97); the reply (96) resets the clock
 * and sends the ready message (99). Each logic tick sends the local input (31), predicts the local
 * player and appends the prediction to its stateBuffer, and interpolates every other entity
 * between its two newest server states, rendered 0.1 s in the past. Server state updates (1)
 * either reconcile the local player's predicted buffer or feed the remote buffers, both under a
 * lock on the entity's stateBuffer. Rendering draws nearby tiles, then entities, then the HUD on
 * top.
 */
package clientstates;

import appstate.BaseState;
import appstate.ClientState;

import bgui.BButton;
import bgui.BMenu;
import bgui.BMenuOption;

import entity.Entity;
import entity.State;

import game.SystemChat;
import game.inventory.InventoryGUI;

import java.awt.Color;
import java.util.ArrayList;

import manager.BGUIManager;
import manager.CommandManager;
import manager.EntityManager;
import manager.HookManager;
import manager.NWMessageManager;
import manager.PhysicsManager;
import manager.ResourceManager;
import manager.WorldManager;

import network.NetworkMessage;

import org.lwjgl.input.Keyboard;

import player.Player;

import render.Camera;
import render.GUI;

import resource.Texture;

import util.ConCommand;
import util.Hook;
import util.MapEditor;
import util.NWHook;
import util.Utilities;

import world.BaseChunkManager;
import world.Tile;
import world.Vec2;

public class MainGameState extends GameState
{
	private Camera viewCam;
	/**
	 * Sized to 255 in begin and indexed directly by key code, so a key code of 255 or more would
	 * fall outside it.
	 */
	private boolean keysDown[];
	/**
	 * When true the local player is simulated here and reconciled against the server; when false
	 * it is skipped by prediction and interpolated like any remote entity.
	 */
	private boolean prediction = true;
	private SystemChat sysChat;
	/**
	 * One-way latency in seconds, refreshed only when updateLatency averages a full batch; drawHUD
	 * shows it in milliseconds.
	 */
	private float latency = 0;
	/**
	 * Collects one-way samples until a batch is full, then is averaged and emptied.
	 */
	private ArrayList<Float> latencyBuffer = new ArrayList<Float>();
	private ArrayList<State> stateBuffer;
	
	public MainGameState(GameStateManager mgr)
	{
		super(mgr);
	}
	
	/**
	 * Message callbacks are registered before the sync request goes out, so the 96 reply already
	 * has a handler when it arrives.
	 */
	@Override
	public void begin()
	{
		WorldManager.initializeWorld(new BaseChunkManager());
		viewCam = new Camera();
		
		ResourceManager.setViewCam(viewCam);
		
		keysDown = new boolean[255];
		
		hookMessages();
	
		// Console route to the same editor the HUD button opens.
		CommandManager.registerConCommand("mapedit", new ConCommand() {
			@Override
			public void onRan(String[] args) {
				startMapEditor();
			}
		});
		
		// Started after the mapedit command is registered.
		CommandManager.get().start();
		
		// The body reads sysChat when the hook runs, not at registration; sysChat is assigned a
		// few steps later in createBGUIHUD.
		HookManager.addHook("initialSpawn", new Hook() {
			@Override
			public void onRun(Object[] args) {
				sysChat.addMessage(ClientState.connectMessage);
			}
		});
		
		createBGUIHUD();
		
		//sync up with server
		NetworkMessage m = new NetworkMessage();
		// The request carries the client's current time; the 96 handler reads a time back as
		// requestTime to measure the round trip.
		m.writeShort((short)97);
		m.writeFloat(BaseState.getCurrentTime());
		ResourceManager.getNetwork().sendMessage(m);
	}
	
	/**
	 * Sent only from the 96 handler, after the clock has been set from the server's time.
	 */
	public void sendClientReady()
	{
		NetworkMessage m = new NetworkMessage();
		m.writeShort((short)99);
		ResourceManager.getNetwork().sendMessage(m);				
	}
	
	/**
	 * The two buttons sit at y 100 and 125 with a height of 25, so they stack with no gap; the
	 * chat box is also created here and gets the connect message at once.
	 */
	private void createBGUIHUD()
	{
		BButton inventoryButton = new BButton() {
			@Override
			public void onClicked() 
			{
				// A fresh inventory window is created on every click.
				InventoryGUI iGUI = new InventoryGUI();
				BGUIManager.create(iGUI);
			}	
		};
		
		BGUIManager.create(inventoryButton);
		inventoryButton.setPos(5, 100);
		inventoryButton.setSize(100, 25);
		inventoryButton.setLabel("Inventory");
		
		BButton mapEditButton = new BButton() {
			@Override
			public void onClicked() 
			{
				startMapEditor();
			}	
		};
		
		BGUIManager.create(mapEditButton);
		mapEditButton.setPos(5, 125);
		mapEditButton.setSize(100, 25);
		mapEditButton.setLabel("Map Editor");
		
		sysChat = new SystemChat();
		BGUIManager.create(sysChat);
		sysChat.addMessage(ClientState.connectMessage);
	}

	protected void startMapEditor() 
	{
		MapEditor mEdit = new MapEditor();
		BGUIManager.create(mEdit);
	}



	/**
	 * Runs once per logic tick: send input first, then predict the local player, then move remote
	 * entities.
	 */
	@Override
	public void runLogic(double delta) 
	{	
		//Get local player
		Player localPlayer = ResourceManager.getLocalPlayer();
		
		// Send our updated input state to the server
		NetworkMessage m = new NetworkMessage();
		// Layout of message 31: short ID, float client time, double tick delta, the input flags,
		// then the mouse position in world space.
		m.writeShort((short) 31);
		m.writeFloat( BaseState.getCurrentTime() );
		m.writeDouble(delta);
		m.writeInput(localPlayer.input);
		
		Vec2 mouseWorldVec = viewCam.screenToWorld(GUI.getMouseX(), GUI.getMouseY());
		m.writeVector(mouseWorldVec);
		
		ResourceManager.getNetwork().sendMessage(m);	
		
		if (prediction) {
			// Predict local entity
			PhysicsManager.simulate((float) delta, localPlayer);
			// Update aim
			
			Vec2 mouseAimVec = mouseWorldVec.subtract( localPlayer.getPos() ).normalize();
			// Unit direction from the player to the mouse in world space, taken after the simulate
			// step so it uses the new position.
			localPlayer.setAimVector(mouseAimVec);
			
			///////////////////////////////////////////////////////////
			// Add predicted state to list
			// Will need this later for server correction
			///////////////////////////////////////////////////////////
			
			// Create a new state struct to add to the buffer		
			State currentPlayerState = new State();
			currentPlayerState.velocity = localPlayer.getVelocity();
			currentPlayerState.position = localPlayer.getPos();
			// The time stamp lets doPredictionCorrection drop every buffered state at or before
			// the time the server reports.
			currentPlayerState.time = BaseState.getCurrentTime();
			currentPlayerState.input = localPlayer.input;
		
			// Add state to the back of the list so it stays ordered
			// i.e. oldest states at front latest at back
			synchronized (localPlayer.stateBuffer) {
				// Appending keeps index 0 the oldest; doPredictionCorrection removes from the
				// front.
				localPlayer.stateBuffer.add( currentPlayerState );
			}
		}
		
		// Interpolate remotes
		Entity ents[] = EntityManager.getGlobalEntities();
		for (int i = 0; i < ents.length; i++) {
			Entity ent = ents[i];
			
			// Don't interpolate local, local is using client prediction
			if (prediction && ent == localPlayer)
				continue;
	
			// updateEntityState inserts at the front, so index 0 is the newest server state and
			// index 1 the one before it.
			if (ent.stateBuffer.size() < 2) {
				// We don't have two states to interpolate between
				continue;
			}
			
			// Rendering 0.1 s behind the current time keeps renderTime between the two buffered
			// states while updates keep arriving.
			double renderTime = BaseState.getCurrentTime()-0.1; // Remote client rendering in the past, interpolating between two server states seamlessly
			
			State latestState = ent.stateBuffer.get(0);
			State secondState = ent.stateBuffer.get(1);
			
			double time1 = latestState.time;
			double time2 = secondState.time;
			
			// Example: time1 10.05, time2 10.00, renderTime 10.02 gives serverDelta 0.05, offset
			// 0.02 and interpFrac 0.4, so the entity is drawn 40% of the way from the older state
			// toward the newer one.
			double serverDelta = time1-time2; // Latest server tick dt
			double renderOffsetFromOld = renderTime-time2;
			
			float interpFrac = (float) ( renderOffsetFromOld / serverDelta);
			
			// Do the actual interpolation
			
			Vec2 interpolatedPosition = Utilities.lerpVector(interpFrac, secondState.position, latestState.position);
			Vec2 interpolatedAimVector = Utilities.lerpVector(interpFrac, secondState.aimVector, latestState.aimVector);
						
			if (ent.getEntID() == 25) System.out.println( time1 + " " + time2 + " " + renderTime + " " + serverDelta + " " + renderOffsetFromOld );
			
			// Set position/vector
			ent.setPos(interpolatedPosition);
			ent.setAimVector(interpolatedAimVector);
		}
	}



	@Override
	public void render(double delta) 
	{
		// The camera is focused before drawing so tiles and entities use this frame's player
		// position.
		viewCam.focusPoint = ResourceManager.getLocalPlayer().getPos();
		
		drawWorld();
		
		drawEntities();
		
		drawHUD(); //under gui
	}
	
	/**
	 * Health bar: a black 202 by 22 frame at (4,4) with a red bar up to 200 px wide inside it;
	 * health 75 of 100 draws 150 px.
	 */
	private void drawHUD()
	{
		GUI.setDrawColor(new Color(0,0,0, 255));
		GUI.drawRect(4, 4, 202, 22);
		
		Player lp = ResourceManager.getLocalPlayer();
		GUI.setDrawColor(new Color(255, 0,0, 255));
		
		float mH = lp.getMaxHealth();
		GUI.drawRect(5,5, (int)Math.floor((lp.getHealth()/mH)*200), 20);
		
		GUI.setDrawColor(new Color(0,200,0,255));
		GUI.drawText("$1,000", "Default", 5, 30);
		
		// Bandwidth is bytes per second over 1024; ping is latency in seconds times 1000, floored.
		GUI.drawText(Float.toString( ResourceManager.getNetwork().getBytesInPerSecond()/1024.0f) + " KB/s PING: " + Math.floor(latency *1000) + "ms", "Default", 5, 55);
		GUI.drawText(ResourceManager.getLocalPlayer().getPos().toString(), "Default", 5, 70);
		
		Entity movingEnt = ResourceManager.getLocalPlayer();
		
		// With a parent set, the speed readout and velocity line describe the parent instead of
		// the player.
		if (movingEnt.getParent() != null)
		{
			movingEnt = movingEnt.getParent();
		}
		
		GUI.drawText(Float.toString( movingEnt.getVelocity().magnitude() ), "Default", 5, 85);
		
		Vec2 lS = ResourceManager.getViewCam().worldToScreen(movingEnt.getPos());
		// The red line runs from the entity to its position plus its velocity, both converted to
		// screen space.
		Vec2 lE = ResourceManager.getViewCam().worldToScreen(movingEnt.getPos().add(movingEnt.getVelocity()));
		
		GUI.setDrawColor(new Color(255,0,0,255));
		GUI.drawLine(lS.x, lS.y, lE.x, lE.y);
		
		Entity ents[] = EntityManager.getGlobalEntities();
		
		for (int i = 0; i < ents.length; i++) {
			Entity ent = ents[i];
			// Overhead bars appear only on entities below full health.
			if (ent.getMaxHealth() == ent.getHealth()) continue;
			
			// The bar is anchored at the top of the entity's box by adding OBBMax.y to its
			// position; the red fill is up to 20 px inside a 22 by 8 frame, so half health draws
			// 10 px.
			Vec2 yOffset = new Vec2(0, ent.getOBBMax().y);
			Vec2 screenHPPos = ResourceManager.getViewCam().worldToScreen( ent.getPos().add(yOffset) );
			
			GUI.setDrawColor(new Color(0,0,0,255));
			GUI.drawRect( (int)screenHPPos.x, (int)screenHPPos.y, 22, 8);
			
			GUI.setDrawColor(new Color(255, 0,0, 255));
			
			mH = ent.getMaxHealth();
			GUI.drawRect((int)screenHPPos.x+1, (int)screenHPPos.y+1, (int)Math.floor((ent.getHealth()/mH)*20), 6);
		}
	}

	
	@Override
	public void postRender(double delta)
	{
		
	}

	/**
	 * Walks every integer tile coordinate within chunkSize*3 of the player on each axis; with a
	 * chunkSize of 16 that is a range of 48 each side, 97 by 97 lookups.
	 */
	private void drawWorld()
	{
		Vec2 myPos = ResourceManager.getLocalPlayer().getPos();
		Vec2 drawDist = new Vec2(WorldManager.chunkSize*3, WorldManager.chunkSize*3);
		
		Vec2 maxDraw = myPos.add(drawDist);
		Vec2 minDraw = myPos.subtract(drawDist);
		
		for (int x = (int)minDraw.x; x <= maxDraw.x; x++)
		{
			for (int y = (int)minDraw.y; y <= maxDraw.y; y++)
			{
				Vec2 tilePos = new Vec2(x, y);
				Tile t = WorldManager.getTile(tilePos);
				// Only tiles the world holds are drawn; empty slots return null and are skipped.
				if (t != null)
				{
					// Half a tile is added to reach the tile's centre before converting to screen
					// space.
					Vec2 screenPos = viewCam.worldToScreen(tilePos.add(new Vec2(0.5f,0.5f)));
					Texture tex = ResourceManager.loadTexture(t.texture);
					GUI.drawSprite(screenPos.x, screenPos.y, Camera.vectorSize,Camera.vectorSize, tex, t.angle);
				}
			}
		}
		
		// Fires after the tiles and before render draws the entities.
		HookManager.callHook("postDrawWorld", null);
	}

	private void drawEntities()
	{
		// Sprite size is the entity's box extent times Camera.vectorSize, so zooming scales
		// entities and tiles alike.
		Entity[] globalEnts = EntityManager.getGlobalEntities();
		
		for (int i = 0; i < globalEnts.length; i++) 
		{
			Entity ent = globalEnts[i];
			Vec2 screenPos = viewCam.worldToScreen(ent.getPos() );
			
			String texturePath = ent.getTexture();
			
			if (ent.getTexture() == null) {
				texturePath = "resource/missing.png";
			}
			
			Texture tex = ResourceManager.loadTexture(texturePath);						
			float angle = 0;
			
			// A zero aim leaves the angle at 0. With x and y swapped, aim (0,1) gives 0 degrees
			// and aim (1,0) gives 90.
			if (!ent.getAimVector().compareTo(Vec2.origin)) {
				angle = (float) ((Math.atan2(ent.getAimVector().x, ent.getAimVector().y) * 180)/Math.PI); // x and y are swapped in atan2 here
			}
			
			GUI.drawSprite(screenPos.x,screenPos.y, (ent.getOBBMax().x-ent.getOBBMin().x)*Camera.vectorSize, (ent.getOBBMax().y-ent.getOBBMin().y)*Camera.vectorSize, tex, angle );
		}
	}

	
	/**
	 * Layout of message 101: int entity ID, int unique ID, class name, position, aim vector.
	 */
	public void createEntity(NetworkMessage msg)
	{
		int eID = msg.readInt();
		int uID = msg.readInt();
		String className = msg.readString();
		Vec2 entPos = msg.readVector();
		Vec2 entAim = msg.readVector();
		
		// A duplicate entity ID is logged and the message is dropped, leaving the existing entity
		// untouched.
		if ( EntityManager.getEntity(eID) != null)
		{
			System.out.println("ERROR: ENTITY WITH ID " + eID + " ALREADY EXISTS!");
			return;
		}
		
		Entity newEnt = null;
		Class<?> cls = null;
		
		try {
			// The class is looked up by name without running its static initialisers; it must
			// extend Entity and have an accessible no-argument constructor.
			cls = Class.forName(className, false, MainGameState.class.getClassLoader());	
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}
		
		if (cls != null && !Entity.class.isAssignableFrom(cls))
		{
			System.out.println("ERROR: CLASS " + className + " IS NOT AN ENTITY!");
			return;
		}
		
		try {
			newEnt = (Entity) cls.newInstance();	
		}catch (InstantiationException e){
			e.printStackTrace();
		}
		catch (IllegalAccessException e){
			e.printStackTrace();
		}
		
		// When the ID matches the local player's ID, the new entity replaces the local player, so
		// its class must be a Player.
		if (eID == ResourceManager.getLocalPlayer().getPlayerID()) {
			// This player is me!
			// Set the LocalPlayer to this entity
			ResourceManager.setLocalPlayer( (Player)newEnt );
		}
		
		// IDs, position and aim are all set before the entity is added, so it is complete when the
		// manager first sees it.
		newEnt.setEntID(eID);
		newEnt.uniqueID = uID;
		newEnt.setPos(entPos);
		newEnt.setAimVector(entAim);
		EntityManager.addEntity( newEnt, eID );
		
		System.out.println("New entity " + newEnt + " " + newEnt.getPos() + " " + eID );
	}
	
	/**
	 * WASD and E set the input flags that runLogic sends every tick until the matching release
	 * clears them.
	 */
	@Override
	public void onKeyPressed(int keyCode)
	{
		if (!keysDown[keyCode]) 
		{
			keysDown[keyCode] = true;
		}
		
		// Set inputs
		if (keyCode == Keyboard.KEY_W) {
			ResourceManager.getLocalPlayer().input.up = true;
		}
		if (keyCode == Keyboard.KEY_A) {
			ResourceManager.getLocalPlayer().input.left = true;
		}
		if (keyCode == Keyboard.KEY_S) {
			ResourceManager.getLocalPlayer().input.down = true;
		}
		if (keyCode == Keyboard.KEY_D) {
			ResourceManager.getLocalPlayer().input.right = true;
		}
		if (keyCode == Keyboard.KEY_E) {
			ResourceManager.getLocalPlayer().input.use = true;
		}
		
		// Camera zoom
		if (keyCode == Keyboard.KEY_0)
		{
			// 0 zooms in and minus zooms out by one unit of vectorSize, clamped to the range 5 to
			// 64.
			Camera.vectorSize = Math.min(64.0f, Camera.vectorSize+1);
		}
		if (keyCode == Keyboard.KEY_MINUS)
		{
			Camera.vectorSize = Math.max(5.0f, Camera.vectorSize-1);		
		}
	}
	
	/**
	 * Clears the same flags onKeyPressed sets; the zoom keys have no release action.
	 */
	@Override
	public void onKeyReleased(int keyCode)
	{
		keysDown[keyCode] = false;
		
		// Set inputs
		if (keyCode == Keyboard.KEY_W) {
			ResourceManager.getLocalPlayer().input.up = false;
		}
		if (keyCode == Keyboard.KEY_A) {
			ResourceManager.getLocalPlayer().input.left = false;
		}
		if (keyCode == Keyboard.KEY_S) {
			ResourceManager.getLocalPlayer().input.down = false;
		}
		if (keyCode == Keyboard.KEY_D) {
			ResourceManager.getLocalPlayer().input.right = false;
		}
		if (keyCode == Keyboard.KEY_E) {
			ResourceManager.getLocalPlayer().input.use = false;
		}
	}
	
	@Override
	public void onMousePressed(int button) 
	{
		// Button 1 holds attack until onMouseReleased; the entity click check below runs for any
		// button.
		if (button == 1)
		{
			ResourceManager.getLocalPlayer().input.attack = true;
		}
		
		//for now occurs on down
		
		Entity clicked = getClickedEntity();	
		
		if (clicked != null) {				
			// Only entities whose networked "isItem" int is 1 get a menu.
			if (clicked.getNWInt("isItem") == 1) {
				
				BMenu itemMenu = new BMenu();
				
				itemMenu.addOption("Pickup", new BMenuOption() {
					
					@Override
					public void onClicked() 
					{
						// Message 200 carries just the clicked entity's ID.
						NetworkMessage msg = new NetworkMessage();
						msg.writeShort((short) 200);
						msg.writeInt(clicked.getEntID());
						ResourceManager.getNetwork().sendMessage(msg);					
					}
				});
				
				BGUIManager.create(itemMenu);
				
				itemMenu.open();
			}
		}
	}

	/**
	 * Returns the first entity, in global array order, whose box contains the mouse, or null when
	 * none does.
	 */
	private Entity getClickedEntity() 
	{
		Camera vC = ResourceManager.getViewCam();
		
		Entity[] gEnts = EntityManager.getGlobalEntities();
		
		for (int i = 0; i < gEnts.length; i++)
		{
			Entity loopEnt = gEnts[i];
			
			Vec2 minsScreen = vC.worldToScreen(loopEnt.getPos().add( loopEnt.getOBBMin() ));
			Vec2 maxsScreen = vC.worldToScreen(loopEnt.getPos().add( loopEnt.getOBBMax() ));
			
			// The y tests expect the box's max corner to land at the smaller screen y, so a hit
			// needs minsScreen.x <= mouseX <= maxsScreen.x and maxsScreen.y <= mouseY <=
			// minsScreen.y, edges included.
			if (GUI.getMouseX() > maxsScreen.x) { continue; }
			if (GUI.getMouseX() < minsScreen.x) { continue; }
			if (GUI.getMouseY() < maxsScreen.y) { continue; }
			if (GUI.getMouseY() > minsScreen.y) { continue; }
			
			return loopEnt;
		}
		
		return null;
	}

	@Override
	public void onMouseReleased(int button) 
	{		
		if (button == 1)
		{
			ResourceManager.getLocalPlayer().input.attack = false;
		}
	}

	@Override
	public void onMouseDragged(int button)
	{
		
	}


	@Override
	public void onMouseMoved(int button)
	{
			
	}

	@Override
	public void exit() 
	{
		System.out.println("Main Game Exiting");
	}
	
	/**
	 * The average is taken when the 46th sample arrives, then the batch starts over; until the
	 * first batch fills, latency stays 0.
	 */
	public void updateLatency(float value) 
	{
		latencyBuffer.add(value);
		if (latencyBuffer.size() > 45) 
		{
			latency = Utilities.arraySum(latencyBuffer) / latencyBuffer.size();
			latencyBuffer.clear();
		}
	}
	
	/**
	 * Layout of message 1: int entity ID, position, velocity, aim vector, double time. Updates for
	 * unknown IDs are ignored.
	 */
	public void updateEntityState(NetworkMessage msgIncoming) 
	{
		int eID = msgIncoming.readInt();
		Vec2 newPos = msgIncoming.readVector();
		Vec2 newVel = msgIncoming.readVector();
		Vec2 aimVec = msgIncoming.readVector();
		double inputTime = msgIncoming.readDouble();
		
		Entity ent = EntityManager.getEntity(eID);
		
		if (ent == null) {
			return;
		}
		
		// Velocity is applied directly to every entity; position reaches the local player only
		// through correction and remote entities only through interpolation.
		ent.setVelocity(newVel);
		
		// Perform client prediction
		if (ent == ResourceManager.getLocalPlayer() && prediction) {			
			// Do serverside reconciliation
			doPredictionCorrection(inputTime, newPos, ResourceManager.getLocalPlayer());	
						
			// Latency is one-way delta
			float clientTime = BaseState.getCurrentTime();
			// Round trip is measured from the echoed input time to now; halving it gives the
			// one-way sample.
			float roundTripTimeSeconds = (float) (clientTime-inputTime);
			updateLatency(roundTripTimeSeconds/2.0f);
		} else {
			// Add this new state to the state buffer		
			State newState = new State();
			newState.position = newPos;
			newState.velocity = newVel;
			newState.aimVector = aimVec;
			newState.time = inputTime;
			
			// Insert at the front, keep only the two latest states
			synchronized (ent.stateBuffer) {
				// The newest state goes to index 0 and anything past two is trimmed from the back,
				// so runLogic always sees the two latest.
				ent.stateBuffer.add( 0, newState );
				
				if (ent.stateBuffer.size() > 2)
					ent.stateBuffer.remove( ent.stateBuffer.size()-1 );
			}
		}
	}
	
	/**
	 * Drops every buffered prediction stamped at or before inputTime; the last one dropped is the
	 * prediction that matches the server's state.
	 */
	private void doPredictionCorrection(double inputTime, Vec2 serverPos, Player ply) 
	{
		// Server correction
		State predictedState = null;
		synchronized (ply.stateBuffer)
		{
		
			if (ply.stateBuffer.size() < 1) {
				return;	// This probably won't ever happen because we have a zillion states predicted and buffered
			} else {
				// Example: buffer times 1.00, 1.02, 1.04, 1.06 and inputTime 1.03 remove 1.00 and
				// 1.02, keep 1.02 as predictedState and leave 1.04 and 1.06 to replay.
				while (ply.stateBuffer.size() > 0 && inputTime >= ply.stateBuffer.get(0).time) {
					predictedState = ply.stateBuffer.remove(0);
				}
			}
		}
						
		// If we don't have a state for the server state we're using for correction
		// i.e. no predicted movement has been made since receiving the server's state
		// Then ignore reconciliation, we're doing fine
		if (predictedState == null) return;	
	
		// Now we have the state the server received and the time
		// Do a delta between the predicted state and the server's version of our state
		
		Vec2 entPastPos = predictedState.position;
		double predictedTime = predictedState.time;
		
		// Compare predicted state to server-sent state
		Vec2 positionDifference = serverPos.subtract( entPastPos );
		// Errors up to 0.5 world units are left alone.
		double distanceApart = positionDifference.magnitude();
		

		// If the error is large then replay the buffered states from the predicted one
		if ( distanceApart > 0.5 )
		{
			// Replays each remaining state from the corrected one, stepping by the time gap
			// between neighbours and rewriting its stored position and velocity, so later
			// corrections compare against replayed values.
			for (int index = 0; index != ply.stateBuffer.size(); index++) {
				State indexedState = ply.stateBuffer.get(index);
				
				double deltaTime = indexedState.time - predictedTime;
				predictedState = ply.physicsPredict( deltaTime, predictedState );
				if (indexedState == null || predictedState == null) return;
				
				// Compare sizes
				if ( index == ply.stateBuffer.size()-1 )
				{
					// Compare client's predicted to indexed state.position
					// If the index is too out of sync or over a threshold (say 2 meters)
					// Then snap to position like npc
					
					positionDifference = indexedState.position.subtract( predictedState.position );
					distanceApart = positionDifference.magnitude();
					
					if ( distanceApart > 2.0 )
					{
						// Snap!
						ply.setPos( predictedState.position );
						System.out.println( "large correction" + " " + distanceApart );
						
					} 
					else if ( distanceApart > 0.1 )
					{
						// Else interpolate
						System.out.println( "small correction" + " " + distanceApart );
						Vec2 newPos = ply.getPos().add( positionDifference.scale( 0.1f ) );
						ply.setPos( newPos );
					}
				}
				
				// Set new last times
				indexedState.position = predictedState.position;
				indexedState.velocity = predictedState.velocity;
				// Advancing predictedTime makes the next deltaTime the gap between neighbouring
				// states rather than the time since the server's state.
				predictedTime = indexedState.time;
			}
		}	
	}
	
	public void removeEntity(Entity ent) 
	{
		int eID = ent.getEntID();
		EntityManager.removeEntity(ent);
		System.out.println("removing entity id "+eID);
	}
	
	/**
	 * Maps each server message ID to its handler; every read order below must match the server's
	 * write order exactly.
	 */
	protected void hookMessages()
	{
		NWMessageManager.addCallback((short) 1, new NWHook() {
			
			@Override
			public void onRun(NetworkMessage msgIncoming) {
				updateEntityState(msgIncoming);
			}
		});
		
		NWMessageManager.addCallback((short) 102, new NWHook() {
			
			@Override
			public void onRun(NetworkMessage msgIncoming) {
				bulletFired(msgIncoming);
			}
		});
		
		NWMessageManager.addCallback((short)35, new NWHook() {
				
				@Override
				public void onRun(NetworkMessage msgIncoming) 
				{
					// Message 35 is a batch: a count, then x, y, tile ID and angle for each tile.
					int numTileReceived = msgIncoming.readInt();
					for (int i = 0; i < numTileReceived; i++) {
						int tX = msgIncoming.readInt();
						int tY = msgIncoming.readInt();
						int tileID = msgIncoming.readInt();
						int angle = msgIncoming.readInt();
						
						Tile t = WorldManager.tileFromTemplate(tileID);
						t.setTileSlotX(tX);
						t.setTileSlotY(tY);
						t.angle = angle;
						
						WorldManager.setTile(t);
					}
				}
			});
			
			// Message 37 carries one tile in the same field order as a batch entry.
			NWMessageManager.addCallback((short)37, new NWHook() {
				
				@Override
				public void onRun(NetworkMessage msgIncoming) 
				{
					int tileX = msgIncoming.readInt();
					int tileY = msgIncoming.readInt();
					int tileID = msgIncoming.readInt();
					int angle = msgIncoming.readInt();
					
					Tile t = WorldManager.tileFromTemplate(tileID);
					t.setTileSlotX(tileX);
					t.setTileSlotY(tileY);
					t.angle = angle;
				
					WorldManager.setTile(t);
				}
			});
			
			NWMessageManager.addCallback((short) 101, new NWHook() {
				
				@Override
				public void onRun(NetworkMessage msgIncoming) {
					createEntity(msgIncoming);
				}
			});
			
			NWMessageManager.addCallback((short) 100, new NWHook() {
				
				@Override
				public void onRun(NetworkMessage msgIncoming) {
					Entity ent = EntityManager.getEntity( msgIncoming.readInt() );
					if (ent == null) return;
					
					removeEntity( ent );
			}
		});
			
		// Messages 3 to 6 each set one networked variable by key on an existing entity: int,
		// vector, string, then an entity looked up by unique ID.
		NWMessageManager.addCallback((short)3, new NWHook() {
				@Override
				public void onRun(NetworkMessage msgIncoming) {
					Entity ent = EntityManager.getEntity(msgIncoming.readInt());
					if (ent == null) return;
					
					ent.setNWInt( msgIncoming.readString(), msgIncoming.readInt() );
				}
		});
		
		NWMessageManager.addCallback((short)4, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) {
				Entity ent = EntityManager.getEntity(msgIncoming.readInt());
				if (ent == null) return;
				
				ent.setNWVector( msgIncoming.readString(), msgIncoming.readVector() );
			}
		});
		
		NWMessageManager.addCallback((short)5, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) {
				Entity ent = EntityManager.getEntity(msgIncoming.readInt());
				if (ent == null) return;
				
				ent.setNWString( msgIncoming.readString(), msgIncoming.readString() );
			}
		});
		
		NWMessageManager.addCallback((short)6, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) {
				Entity ent = EntityManager.getEntity(msgIncoming.readInt());
				if (ent == null) return;
				
				String key = msgIncoming.readString();
				int uniqueID = msgIncoming.readInt();
				Entity e = EntityManager.getEntityByUniqueID(uniqueID);
				ent.setNWEntity(key, e);
			}
		});
		
		NWMessageManager.addCallback((short)201, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) 
			{
				String itemType = msgIncoming.readString();
				System.out.println("pickedup " + itemType);
				System.out.println(ResourceManager.getLocalPlayer().pickupItem( itemType ));
				// The itemPickup hook fires after the player's pickupItem call, so listeners see
				// the updated inventory.
				HookManager.callHook("itemPickup", new Object[] { itemType });
			}
		});
		
		NWMessageManager.addCallback((short)203, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) 
			{
				String itemType = msgIncoming.readString();
				
				ResourceManager.getLocalPlayer().dropItem( itemType );
				HookManager.callHook("itemDrop", new Object[] { itemType });
			}
		});
		
		NWMessageManager.addCallback((short)103, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) 
			{
				int playerID = msgIncoming.readInt();
				String message = msgIncoming.readString();
				
				// A player ID of -1 marks a message from the server console.
				if (playerID == -1) {
					message = "Console: " + message;
				}
				
				sysChat.addMessage( message );
			}
		});
		
		// Sets the clock to server time plus half the round trip: request sent at 5.0 and reply at
		// 5.2 with server time 100.0 give 100.1.
		NWMessageManager.addCallback((short)96, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) 
			{
				float serverTime = msgIncoming.readFloat();
				float requestTime = msgIncoming.readFloat();
				
				float nowSeconds = BaseState.getCurrentTime();
				float roundTripTimeSeconds = nowSeconds-requestTime;
				float oneWaySeconds = roundTripTimeSeconds/2.0f;
				
				BaseState.currentTime = serverTime+oneWaySeconds;
				
				sendClientReady();
			}
		});
		
		NWMessageManager.addCallback((short)95, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) 
			{
				int myID = msgIncoming.readInt();
				System.out.println("THIS IS ME! " + myID + " " + EntityManager.getEntity( myID ) );
				
				// If this ID's entity already exists it becomes the local player; otherwise the ID
				// is stored on the placeholder player.
				if (EntityManager.getEntity( myID ) != null) {
					ResourceManager.setLocalPlayer( (Player)EntityManager.getEntity( myID ) );
				} else {
					ClientState.localPlayer.setEntID( myID );
				}
				
			}
		});
		
		NWMessageManager.addCallback((short)98, new NWHook() {
			@Override
			public void onRun(NetworkMessage msgIncoming) 
			{
				
			}
		});

	}

	protected void bulletFired(NetworkMessage msgIncoming) {
		
	}
}

/*
 * A game object holding an id, position, velocity and aim, plus a map of networked values keyed by
 * name that the typed getters and setters share.
 */
package entity;

import java.util.ArrayList;
import java.util.HashMap;

import world.Vec2;

public class Entity
{
	/**
	 * Matched by EntityManager.getEntityByUniqueID, separate from the entID the manager keys
	 * entities by.
	 */
	public int uniqueID;
	public ArrayList<State> stateBuffer = new ArrayList<State>();

	private int entID;
	/**
	 * All three start as the shared Vec2.origin; Vec2 arithmetic returns new vectors, so moving an
	 * entity leaves origin unchanged.
	 */
	private Vec2 pos = Vec2.origin;
	private Vec2 velocity = Vec2.origin;
	private Vec2 aimVector = Vec2.origin;

	/**
	 * One map holds every typed value, so a key reused with another type makes the typed getter's
	 * cast throw ClassCastException.
	 */
	private HashMap<String, Object> nwVars = new HashMap<String, Object>();

	public Entity()
	{
		setNWInt("health", 100);
		setNWInt("maxHealth", 100);
	}

	public int getEntID()
	{
		return entID;
	}

	public void setEntID(int id)
	{
		entID = id;
	}

	public Vec2 getPos()
	{
		return pos;
	}

	public void setPos(Vec2 p)
	{
		pos = p;
	}

	public Vec2 getVelocity()
	{
		return velocity;
	}

	public void setVelocity(Vec2 v)
	{
		velocity = v;
	}

	public Vec2 getAimVector()
	{
		return aimVector;
	}

	public void setAimVector(Vec2 v)
	{
		aimVector = v;
	}

	public Vec2 getOBBMin()
	{
		return new Vec2(-0.5f, -0.5f);
	}

	public Vec2 getOBBMax()
	{
		return new Vec2(0.5f, 0.5f);
	}

	public String getTexture()
	{
		return null;
	}

	public void setNWInt(String key, int value)
	{
		nwVars.put(key, value);
	}

	public int getNWInt(String key)
	{
		Object value = nwVars.get(key);
		// An unset key reads as 0 rather than failing.
		return value == null ? 0 : (Integer) value;
	}

	public void setNWVector(String key, Vec2 value)
	{
		nwVars.put(key, value);
	}

	public Vec2 getNWVector(String key)
	{
		return (Vec2) nwVars.get(key);
	}

	public void setNWString(String key, String value)
	{
		nwVars.put(key, value);
	}

	public String getNWString(String key)
	{
		return (String) nwVars.get(key);
	}

	public void setNWEntity(String key, Entity value)
	{
		nwVars.put(key, value);
	}

	public Entity getNWEntity(String key)
	{
		return (Entity) nwVars.get(key);
	}

	public int getHealth()
	{
		return getNWInt("health");
	}

	public int getMaxHealth()
	{
		return getNWInt("maxHealth");
	}

	public Entity getParent()
	{
		return getNWEntity("parent");
	}
}

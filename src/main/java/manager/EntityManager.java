/*
 * Static registry of entities keyed by id, in insertion order, so getGlobalEntities lists them in
 * the order first added.
 */
package manager;

import java.util.LinkedHashMap;

import entity.Entity;

public class EntityManager
{
	private static LinkedHashMap<Integer, Entity> entities = new LinkedHashMap<Integer, Entity>();

	public static Entity[] getGlobalEntities()
	{
		return entities.values().toArray(new Entity[0]);
	}

	public static Entity getEntity(int id)
	{
		return entities.get(id);
	}

	public static void addEntity(Entity ent, int id)
	{
		entities.put(id, ent);
	}

	public static void removeEntity(Entity ent)
	{
		// Removes by the entity's own entID, so it only matches when that equals the id it was
		// added under.
		entities.remove(ent.getEntID());
	}

	public static Entity getEntityByUniqueID(int uniqueID)
	{
		for (Entity ent : entities.values())
		{
			if (ent.uniqueID == uniqueID) return ent;
		}
		return null;
	}
}

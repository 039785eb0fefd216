package engine;

/**
 * Engine-side options a player is created with. PlayerOptions only holds on to them and hands
 * them to the engine; it reads nothing from them itself.
 */
public interface ReceiverOwner {
}

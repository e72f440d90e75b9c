/*
 * Holds a single Arena reference and has no behavior.
 */
package com.bribenor.boweachother;

public class GameSessionManager {
    Arena arenaObj;
}

/*
 * A plain public record of a powerup's type, counter, position and vertical speed.
 */
package com.braviro.abppaid;

public class Powerup
{
    public int _counter;
    public int _type;
    public int _xGLK, _yGLK;
    public int _ySpeedGLK;
    public int _bottomType;
}

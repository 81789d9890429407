/*
 * Maps a value of type T to the object a renderer displays.
 */
package nl.oblano.application.swing.components;

public interface Converter <T>  {

    Object convert( final T o );

}

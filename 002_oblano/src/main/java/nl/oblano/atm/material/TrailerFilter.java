/*
 * Lets FileNameTrailers.getFreeTrailer reject a trailer even when no file uses it.
 */
package nl.oblano.atm.material;

public interface TrailerFilter {

    boolean accept(String trailer);

}

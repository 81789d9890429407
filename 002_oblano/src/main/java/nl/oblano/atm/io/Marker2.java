package nl.oblano.atm.io;

public class Marker2 {
}

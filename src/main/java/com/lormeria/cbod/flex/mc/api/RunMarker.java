package com.lormeria.cbod.flex.mc.api;

// Marker interface for the run service implementations.
public interface RunMarker {


}

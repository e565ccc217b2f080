// Stand-in for Minecraft's CameraType: the three views the options can be set to.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}

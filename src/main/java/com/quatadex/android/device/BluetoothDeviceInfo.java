/*
 * Turns an Android BluetoothClass into two readable labels: one for the major device class, and
 * one for the major and minor bits together. The constructor rejects null, then runs both
 * resolvers once. The getters only return the stored strings, and no setter exists, so the labels
 * never change after construction. Both switches end in a default of unknown, so an unlisted value
 * gives a label rather than an error.
 */
package com.quatadex.android.device;

import android.bluetooth.BluetoothClass;

public class BluetoothDeviceInfo {

    /**
     * Read only by the two resolvers called from the constructor.
     */
    private BluetoothClass bluetoothClass;

    /**
     * One of eleven major labels, or unknown.
     */
    private String majorClass;

    /**
     * Label for the major and minor bits together. Several majors share the label uncategorized,
     * so read it with majorClass.
     */
    private String minorClass;


    /**
     * Builds both labels eagerly from the given class.
     */
    public BluetoothDeviceInfo(BluetoothClass bluetoothClass) {
        // Checked before any field is set, so a null class fails at once with
        // IllegalArgumentException instead of a NullPointerException inside a resolver.
        if (bluetoothClass == null) {
            throw new IllegalArgumentException("Bluetooth class must not be null");
        }

        this.bluetoothClass = bluetoothClass;

        // The order of the two resolvers does not matter, because each reads only bluetoothClass
        // and writes only its own field.
        resolveMajorClass();
        resolveMinorClass();
    }

    private void resolveMajorClass() {
        // getMajorDeviceClass keeps only the major bits, so every device of a major lands on that
        // major's case whatever its minor; a laptop and a desktop both give computer.
        switch (bluetoothClass.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                majorClass = "audio/video";
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                majorClass = "computer";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                majorClass = "health";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                majorClass = "imaging";
                break;
            case BluetoothClass.Device.Major.MISC:
                majorClass = "miscellaneous";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                majorClass = "networking";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                majorClass = "peripheral";
                break;
            case BluetoothClass.Device.Major.PHONE:
                majorClass = "phone";
                break;
            case BluetoothClass.Device.Major.TOY:
                majorClass = "toy";
                break;
            // This is the major label uncategorized; the minor switch reuses the same word for
            // several majors' own uncategorized minors.
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                majorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                majorClass = "wearable";
                break;
            // Reached by any major value that none of the listed constants matches.
            default:
                majorClass = "unknown";
                break;
        }
    }

    private void resolveMinorClass() {
        // getDeviceClass returns the major and minor bits together, so each case below joins a
        // major with one minor constant. For example, a smartphone matches only the PHONE |
        // PHONE_SMART case.
        switch (bluetoothClass.getDeviceClass()) {
            // Audio/video minors come first. This label matches the uncategorized cases of other
            // majors, and only majorClass tells them apart.
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                minorClass = "wearable headset";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                minorClass = "hands-free";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                minorClass = "microphone";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                minorClass = "loudspeaker";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                minorClass = "headphones";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                minorClass = "portable audio";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                minorClass = "car audio";
                break;
            // The label text includes "(?)" and is returned to callers exactly as written.
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                minorClass = "set top box (?)";
                break;
            // Mixed-case labels such as Hi-Fi audio, VCR and ISDN are returned as written, so
            // callers matching on text must use the exact case.
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                minorClass = "Hi-Fi audio";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_VCR:
                minorClass = "VCR";
                break;
            // The video-related audio/video minors start here, from video camera through video
            // gaming toy.
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                minorClass = "video camera";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                minorClass = "camcorder";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                minorClass = "video monitor";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                minorClass = "video display & loudspeaker";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                minorClass = "video conferencing";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO | BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                minorClass = "video gaming toy";
                break;
            // Computer minors: a desktop, server or laptop reports COMPUTER as its major and one
            // of these as its full class.
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_DESKTOP:
                minorClass = "desktop";
                break;
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_SERVER:
                minorClass = "server";
                break;
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_LAPTOP:
                minorClass = "laptop";
                break;
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                minorClass = "handheld PC (PDA)";
                break;
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                minorClass = "palm-size PC (PDA)";
                break;
            // The computer and wearable majors both produce the label wearable; majorClass
            // separates a computer wearable from a wearable-major device.
            case BluetoothClass.Device.Major.COMPUTER | BluetoothClass.Device.COMPUTER_WEARABLE:
                minorClass = "wearable";
                break;
            // Each health case pairs with the same major constant that resolveMajorClass maps to
            // health, so such a device yields health plus one of these labels.
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                minorClass = "blood pressure";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_THERMOMETER:
                minorClass = "thermometer";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_WEIGHING:
                minorClass = "weighing";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_GLUCOSE:
                minorClass = "glucose";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                minorClass = "pulse oximeter";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_PULSE_RATE:
                minorClass = "pulse rate";
                break;
            case BluetoothClass.Device.Major.HEALTH | BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                minorClass = "data display";
                break;
            // Phone minors: a device reporting PHONE | PHONE_SMART gets phone and smartphone as
            // its two labels.
            case BluetoothClass.Device.Major.PHONE | BluetoothClass.Device.PHONE_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.PHONE | BluetoothClass.Device.PHONE_CELLULAR:
                minorClass = "cellular";
                break;
            case BluetoothClass.Device.Major.PHONE | BluetoothClass.Device.PHONE_CORDLESS:
                minorClass = "cordless";
                break;
            case BluetoothClass.Device.Major.PHONE | BluetoothClass.Device.PHONE_SMART:
                minorClass = "smartphone";
                break;
            // The slash in modem/gateway is part of the label text, as it is in the audio/video
            // major label.
            case BluetoothClass.Device.Major.PHONE | BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                minorClass = "modem/gateway";
                break;
            case BluetoothClass.Device.Major.PHONE | BluetoothClass.Device.PHONE_ISDN:
                minorClass = "ISDN";
                break;
            // Toy minors: a toy controller yields the pair toy and controller.
            case BluetoothClass.Device.Major.TOY | BluetoothClass.Device.TOY_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.TOY | BluetoothClass.Device.TOY_ROBOT:
                minorClass = "robot";
                break;
            case BluetoothClass.Device.Major.TOY | BluetoothClass.Device.TOY_VEHICLE:
                minorClass = "vehicle";
                break;
            case BluetoothClass.Device.Major.TOY | BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                minorClass = "doll action figure";
                break;
            case BluetoothClass.Device.Major.TOY | BluetoothClass.Device.TOY_CONTROLLER:
                minorClass = "controller";
                break;
            case BluetoothClass.Device.Major.TOY | BluetoothClass.Device.TOY_GAME:
                minorClass = "game";
                break;
            // Wearable minors: a wrist watch yields the pair wearable and wrist watch.
            case BluetoothClass.Device.Major.WEARABLE | BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                minorClass = "uncategorized";
                break;
            case BluetoothClass.Device.Major.WEARABLE | BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                minorClass = "wrist watch";
                break;
            case BluetoothClass.Device.Major.WEARABLE | BluetoothClass.Device.WEARABLE_PAGER:
                minorClass = "pager";
                break;
            case BluetoothClass.Device.Major.WEARABLE | BluetoothClass.Device.WEARABLE_JACKET:
                minorClass = "jacket";
                break;
            case BluetoothClass.Device.Major.WEARABLE | BluetoothClass.Device.WEARABLE_HELMET:
                minorClass = "helmet";
                break;
            case BluetoothClass.Device.Major.WEARABLE | BluetoothClass.Device.WEARABLE_GLASSES:
                minorClass = "glasses";
                break;
            // No case is built from the imaging, misc, networking, peripheral or uncategorized
            // majors, so devices under those majors get unknown here even though their major label
            // is specific. Unlisted minors of the six handled majors land here too.
            default:
                minorClass = "unknown";
                break;
        }
    }

    /**
     * Returns major device class as simple string
     */
    public String getMajorClass() {
        // Fixed at construction and never null for a constructed instance.
        return majorClass;
    }

    /**
     * Returns minor device class as string
     */
    public String getMinorClass() {
        // Also fixed at construction; it is unknown when no case above matched.
        return minorClass;
    }
}

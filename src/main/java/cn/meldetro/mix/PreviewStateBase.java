package cn.meldetro.mix;

abstract class PreviewStateBase implements FlagOwner {

	/**
	 * Open-allowed and camera-closed start true; this may already call onFlagChanged before the subclass field is
	 * assigned.
	 */
	PreviewStateBase() {
		flags = new BooleanFlags(this, 4);
		flags.setAll(false);
		setOpenAllowed(true);
		setCameraClosed(true);
	}

	BooleanFlags flags;

	final void setResumed(boolean flag) {
		flags.setFlag(0, flag);
	}

	final void setSurfaceReady(boolean flag) {
		flags.setFlag(1, flag);
	}

	final void setOpenAllowed(boolean flag) {
		flags.setFlag(2, flag);
	}

	final void setCameraClosed(boolean flag) {
		flags.setFlag(3, flag);
	}
	
}

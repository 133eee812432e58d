package cn.meldetro.mix;

public abstract class CaptureStateBase implements FlagOwner {

	/**
	 * Stop-requested and idle start true; setting them here may call onFlagChanged before the activity is
	 * assigned.
	 */
	CaptureStateBase() {
		flags = new BooleanFlags(this, 3);
		flags.setAll(false);
		setStopRequested(true);
		setIdle(true);
	}

	public BooleanFlags flags;

	final void setStopRequested(boolean flag) {
		flags.setFlag(0, flag);
	}

	public final void setIdle(boolean flag) {
		flags.setFlag(1, flag);
	}

	final void setCameraOpen(boolean flag) {
		flags.setFlag(2, flag);
	}

	/**
	 * True means focus and picture callbacks must not continue.
	 */
	final boolean isStopRequested() {
		return flags.values[0];
	}
	
}

package cn.meldetro.mix;

public abstract class CaptureStateBase implements FlagOwner {

	/**
	 * Flags 0 and 1 start true; setting them here may call onFlagChanged before the activity is
	 * assigned.
	 */
	CaptureStateBase() {
		flags = new BooleanFlags(this, 3);
		flags.setAll(false);
		setFlag0(true);
		setFlag1(true);
	}

	public BooleanFlags flags;

	final void setFlag0(boolean flag) {
		flags.setFlag(0, flag);
	}

	public final void setFlag1(boolean flag) {
		flags.setFlag(1, flag);
	}

	final void setFlag2(boolean flag) {
		flags.setFlag(2, flag);
	}

	/**
	 * True means focus and picture callbacks must not continue.
	 */
	final boolean isFlag0() {
		return flags.values[0];
	}
	
}

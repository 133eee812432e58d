package cn.meldetro.mix;

abstract class PreviewStateBase implements FlagOwner {

	/**
	 * Flags 2 and 3 start true; this may already call onFlagChanged before the subclass field is
	 * assigned.
	 */
	PreviewStateBase() {
		flags = new BooleanFlags(this, 4);
		flags.setAll(false);
		setFlag2(true);
		setFlag3(true);
	}

	BooleanFlags flags;

	final void setFlag0(boolean flag) {
		flags.setFlag(0, flag);
	}

	final void setFlag1(boolean flag) {
		flags.setFlag(1, flag);
	}

	final void setFlag2(boolean flag) {
		flags.setFlag(2, flag);
	}

	final void setFlag3(boolean flag) {
		flags.setFlag(3, flag);
	}
	
}

package cn.meldetro.mix;

/**
 * A fixed number of boolean flags that together hold when every one of them is true; the owner is
 * told each time that joint state changes.
 */
public final class BooleanFlags {
	private final FlagOwner owner;
	public final boolean[] values;
	private boolean all;

	BooleanFlags(FlagOwner owner, int count) {
		this.owner = owner;
		this.values = new boolean[count];
		this.all = count == 0;
	}

	void setAll(boolean flag) {
		for (int i = 0; i < values.length; i++) {
			values[i] = flag;
		}
		update();
	}

	void setFlag(int index, boolean flag) {
		values[index] = flag;
		update();
	}

	private void update() {
		boolean now = true;
		for (boolean value : values) {
			now &= value;
		}
		if (now != all) {
			all = now;
			owner.onFlagChanged(now);
		}
	}
}

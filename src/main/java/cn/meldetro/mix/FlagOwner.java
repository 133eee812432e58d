package cn.meldetro.mix;

/**
 * Owner of a BooleanFlags set: told when the flags together (all true or not) change.
 */
interface FlagOwner {
	void onFlagChanged(boolean flag);
}

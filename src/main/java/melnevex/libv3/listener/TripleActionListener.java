/*
 * Three no-argument calls: primary action, secondary action and dismiss.
 */
package melnevex.libv3.listener;

public interface TripleActionListener {
	void onPrimaryAction();
	void onSecondaryAction();
	void onDismiss();
}

package tordania.view;

/** Callback run when a target is tapped or clicked (login/register). */
public interface ClickListener {
	/**
	 * Run on each tap or click of the target; nothing is passed in.
	 */
	void onClick();
}

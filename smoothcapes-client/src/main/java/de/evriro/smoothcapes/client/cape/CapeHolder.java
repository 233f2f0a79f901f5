package de.evriro.smoothcapes.client.cape;

import org.jetbrains.annotations.NotNull;

/** Exposes the cape state attached to an avatar */
public interface CapeHolder {

	/**
	 * Implementations must always return a cape state and never null.
	 */
	@NotNull
	AvatarCape smoothcapes$getCape();
}

package net.belrivex.installer;

/**
 * Marks where the window's icon, favicon.png, lies.
 */
public class XRayInstaller {
}

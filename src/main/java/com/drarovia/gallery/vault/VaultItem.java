package com.drarovia.gallery.vault;

import java.util.Objects;

/**
 * A file in the vault with the path it had before. Two items with the same paths are equal.
 */
public class VaultItem {

    private final String vaultPath;
    private final String originalPath;

    public VaultItem(String vaultPath, String originalPath) {
        this.vaultPath = vaultPath;
        this.originalPath = originalPath;
    }

    public String getVaultPath() {
        return vaultPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VaultItem)) {
            return false;
        }
        VaultItem other = (VaultItem) obj;
        return Objects.equals(vaultPath, other.vaultPath) && Objects.equals(originalPath, other.originalPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vaultPath, originalPath);
    }
}

package com.torranex.genecluster;

import javax.swing.JPanel;

/**
 * Cluster view type the object manager files under Cluster Views; nothing creates one.
 */
class UIMdsPanel extends JPanel {
}

/*
 * Builds and shows a Swing window for editing profiles. It has a profile selector with add and
 * remove buttons, a searchable list of blocks whose check boxes show and toggle whether each block
 * is rendered in the selected profile, option check boxes, and an editable coordinates template,
 * all writing straight into XRayMod.config. A single static BlockListModel holds the sorted block
 * entries and can be filled through addEntry before any window exists. Each window wraps that
 * model in a FilteredListModel that maps visible rows back to source indices for the renderer,
 * mouse handler and key handler. show and addEntry hand their work to the Swing event thread.
 */
package net.belrivex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.belrivex.installer.XRayInstaller;

public final class XRaySwing {

	/**
	 * Created by show on first use and reused afterwards, so repeated show calls raise the same
	 * window.
	 */
	private static XRaySwing instance;

	/**
	 * On the event thread, creates the window if none exists, then makes it visible and brings it
	 * to the front.
	 */
	public static void show() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public final void run() {
				if (getInstance() == null) {
					setInstance(new XRaySwing());
				}
				getFrame(getInstance()).setVisible(true);
				getFrame(getInstance()).toFront();
			}

		});
	}

	/**
	 * Shared by every window. It is static so that entries can be added before any window is
	 * built.
	 */
	private static BlockListModel blockModel = new BlockListModel();

	/**
	 * Keeps blockNames and displayNames as parallel lists, aligned by index and sorted by display
	 * name so binarySearch can find insert positions. The current profile decides whether entries
	 * are reported and whether each one is rendered.
	 */
	public static final class BlockListModel extends AbstractListModel {

		private static final long serialVersionUID = -8846978367680886730L;
		private Profile profile;
		private final List<String> blockNames = new ArrayList<>();
		private final List<String> displayNames = new ArrayList<>();
		/**
		 * Block names whose display name collided with another block's. These entries are shown
		 * with their block name appended.
		 */
		private final Set<String> duplicateNames = new HashSet<>();

		private BlockListModel() {}

		public final void setProfile(Profile profile) {
			// The size is read before switching because getSize reports 0 without a profile. Going
			// from no profile to one fires the range 0 to -1, which still reaches
			// FilteredListModel, since it refilters on any event.
			int size = this.getSize();
			this.profile = profile;
			this.fireContentsChanged(this, 0, size - 1);
		}

		/**
		 * Adds a block, or replaces it if already listed, keeping display names unique. Example:
		 * with block a shown as "Stone", adding block b as "Stone" finds the match, marks a and b
		 * as duplicates, removes a and re-adds it as "Stone (a)"; the loop then repeats and
		 * inserts "Stone (b)". If blockName is already listed, its old entry is removed and the
		 * loop inserts it again.
		 */
		public final void addEntry(String blockName, String displayName) {
			final String baseName = displayName;
			while (true) {
				int pos;
				// если уже есть такое отображаемое имя
				if (this.duplicateNames.contains(blockName)) {
					// добавляем к названию код блока
					displayName = baseName + " (" + blockName + ")";
				}
				if ((pos = this.blockNames.indexOf(blockName)) == -1) {
					// ищем отображаемое имя, используя двоичный поиск
					int binaryPos = Collections.binarySearch(this.displayNames, displayName);
					// если отображаемое имя не найдено
					if (binaryPos < 0) {
						// преобразуем обратно
						pos = ~binaryPos;
						this.displayNames.add(pos, displayName);
						this.blockNames.add(pos, blockName);
						this.fireIntervalAdded(this, pos, pos);
						break;
					}
					// получаем код блока
					String oldBlockName = this.blockNames.get(binaryPos);
					// добавляем в набор дублирующихся отображаемых имён
					this.duplicateNames.add(blockName);
					this.duplicateNames.add(oldBlockName);
					// удаляем старый блок
					this.removeEntry(binaryPos);
					// повторяем добавление еще раз
					this.addEntry(oldBlockName, displayName);
				} else {
					// удаляем старый блок
					this.removeEntry(pos);
				}
			}
		}

		/**
		 * удаляет блок
		 * @param pos - позиция
		 */
		private void removeEntry(int pos) {
			this.blockNames.remove(pos);
			this.displayNames.remove(pos);
			// Firing the event makes every FilteredListModel rebuild its visible rows.
			this.fireIntervalRemoved(this, pos, pos);
		}

		/**
		 * инвертирует выбор блока
		 * @param index - индекс
		 */
		public final void toggleBlock(int index) {
			String blockName = this.getBlockName(index);
			// Flips the block by storing the opposite of what the profile reports now. This
			// requires a profile to be set.
			this.profile.addBlock(blockName, !this.profile.shouldBlockBeRendered(blockName));
			this.fireContentsChanged(this, index, index);
			// The shared block cache is cleared after every change to a profile.
			XRayMod.blockCache.clear();
		}

		/**
		 * инвертирует выбор блоков
		 * @param indices - индексы
		 */
		public final void toggleBlocks(int[] indices) {
			// Every listed block gets the opposite of the first index's current state rather than
			// being flipped individually. If the first is rendered and the second hidden, both end
			// up hidden. indices must not be empty.
			boolean render = !this.profile.shouldBlockBeRendered(getBlockModel().getBlockName(indices[0]));
			for (int i : indices) {
				this.profile.addBlock(getBlockModel().getBlockName(i), render);
			}
			this.fireContentsChanged(this, 0, this.getSize() - 1);
			XRayMod.blockCache.clear();
		}

		@Override
		public final int getSize() {
			// Without a profile the list reports itself empty, but the entries are kept, so they
			// reappear when a profile is set.
			return this.profile != null ? this.blockNames.size() : 0;
		}

		private String getBlockName(int index) {
			return this.blockNames.get(index);
		}

		public final boolean isBlockRendered(int index) {
			return this.profile.shouldBlockBeRendered(this.getBlockName(index));
		}

		public final String getDisplayName(int index) {
			return this.displayNames.get(index);
		}

		@Override
		public Object getElementAt(int index) {
			return this.getDisplayName(index);
		}
	}

	/**
	 * Per-window view of the shared block model. visibleIndices maps each visible row to its index
	 * in the source model.
	 */
	public final class FilteredListModel extends AbstractListModel {

		private static final long serialVersionUID = 8868936134892297132L;
		private ListFilter filter;
		private final ArrayList<Integer> visibleIndices = new ArrayList<>();

		public FilteredListModel() {
			// Any change to the source, including a profile switch, rebuilds the visible rows from
			// scratch.
			getBlockModel().addListDataListener(new ListDataListener(){

				@Override
				public final void intervalRemoved(ListDataEvent event) {
					FilteredListModel.refresh(FilteredListModel.this);
				}

				@Override
				public final void intervalAdded(ListDataEvent event) {
					FilteredListModel.refresh(FilteredListModel.this);
				}

				@Override
				public final void contentsChanged(ListDataEvent event) {
					FilteredListModel.refresh(FilteredListModel.this);
				}
			});
		}

		/**
		 * устанавливает фильтр
		 * @param filter - фильтр
		 */
		public final void setFilter(ListFilter filter) {
			this.filter = filter;
			this.applyFilter();
		}

		private void applyFilter() {
			// With no filter the list is cleared and no event is fired. getSize, getDisplayName
			// and toSourceIndex then pass straight through to the source.
			this.visibleIndices.clear();
			if (this.filter != null) {				
				int size = getBlockModel().getSize();
				for (int i = 0; i < size; ++i)
					if (this.filter.accept(getBlockModel().getDisplayName(i))) {
						this.visibleIndices.add(i);
					}
				this.fireContentsChanged(this, 0, this.getSize() - 1);
			}
		}

		@Override
		public final int getSize() {
			return this.filter != null ? this.visibleIndices.size() : getBlockModel().getSize();
		}

		public final String getDisplayName(int index) {
			return this.filter != null ? getBlockModel().getDisplayName(this.visibleIndices.get(index)) : getBlockModel().getDisplayName(index);
		}

		/**
		 * преобразует в исходный индекс
		 * @param index - индекс
		 * @return исходный индекс
		 */
		public final int toSourceIndex(int index) {
			// The renderer and the mouse and key handlers call this before touching the block
			// model, because row numbers differ from source indices once the filter hides entries.
			return this.filter != null ? this.visibleIndices.get(index) : index;
		}

		@Override
		public Object getElementAt(int index) {
			return this.getDisplayName(index);
		}

		public static void refresh(FilteredListModel filteredListModel) {
			filteredListModel.applyFilter();
		}
	}

	/**
	 * One check box is reused to paint every row. Its text is the display name, and its tick shows
	 * whether the block is rendered in the current profile.
	 */
	static final class BlockCellRenderer extends JCheckBox implements ListCellRenderer {

		private static final long serialVersionUID = 7636016625857073289L;

		private BlockCellRenderer(XRaySwing owner) {
			this.owner = owner;
		}

		private XRaySwing owner;

		public final Component renderCell(JList<? extends String> list, String value, int index,
				boolean isSelected, boolean cellHasFocus)
		{
			this.applyComponentOrientation(list.getComponentOrientation());
			this.setLocale(list.getLocale());
			if (isSelected) {
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
			} else {
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			}
			this.setText(value);
			// The row index refers to the filtered list and must be mapped to the source before
			// the block model is asked.
			this.setSelected(getBlockModel().isBlockRendered(getFilterModel(this.owner).toSourceIndex(index)));
			this.setFont(list.getFont());
			return this;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			return renderCell((JList) list, (String) value, index, isSelected, cellHasFocus);
		}
	}

	private JFrame frame;
	private JList<String> list;
	private FilteredListModel filterModel = new FilteredListModel();
	private JTextArea coordinatesArea;

	private XRaySwing() {

		this.frame = new JFrame("XRay v72-117");
		this.frame.setIconImage(Toolkit.getDefaultToolkit().createImage(XRayInstaller.class.getResource("favicon.png")));
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JTextField searchField = new JTextField();
		// Keeps entries whose display name contains the search text, ignoring case, and keeps all
		// entries when the field is empty. It reads the field on every call, so a refresh is
		// enough after typing.
		getFilterModel(this).setFilter(new ListFilter() {
			@Override
			public boolean accept(Object e) {
				String s = (String) e;
				if (!searchField.getText().isEmpty()) {
					if (!s.toLowerCase().contains(searchField.getText().toLowerCase())) return false;
				}
				return true;
			}
		});
		searchField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public final void removeUpdate(DocumentEvent e) {
				FilteredListModel.refresh(getFilterModel(XRaySwing.this));
				// Clears the selection because, after refiltering, selected row numbers would
				// point at different entries.
				getList(XRaySwing.this).clearSelection();
			}

			@Override
			public final void insertUpdate(DocumentEvent e) {
				FilteredListModel.refresh(getFilterModel(XRaySwing.this));
				getList(XRaySwing.this).clearSelection();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {}
		});

		JPanel topPanel = new JPanel(new BorderLayout(5, 5));

		// Names arrive in profile insertion order. JComboBox selects the first item of a non-empty
		// list, and the check below relies on that to load the initial profile.
		final JComboBox profileBox = new JComboBox(new Vector(XRayMod.config.getAllProfileNames()));
		profileBox.addItemListener(new ItemListener() {
			@Override
			public final void itemStateChanged(ItemEvent e) {
				// Only a selection event switches the block model's profile. The matching
				// deselection event is ignored.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					getBlockModel().setProfile(e.getItem() != null ? XRayMod.config.getProfile((String) e.getItem()) : null);
				}
			}
		});
		if (profileBox.getSelectedIndex() != -1) {
			getBlockModel().setProfile(XRayMod.config.getProfile((String) profileBox.getSelectedItem()));
		}

		JButton addButton = new JButton("+");
		JButton removeButton = new JButton("-");
		addButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				JCheckBox excludeByDefault = new JCheckBox("Exclude all blocks by default");
				String name;
				// The message array places the check box under the prompt. A null result means the
				// dialog was cancelled.
				if ((name = JOptionPane.showInputDialog(getFrame(XRaySwing.this), new Object[]{"Enter the name of the new profile", excludeByDefault}, "New Profile", JOptionPane.QUESTION_MESSAGE)) != null) {
					// A ticked box creates a profile that hides blocks by default. Selecting the
					// new name fires the item listener, which loads the profile into the block
					// list.
					if (XRayMod.config.addNewProfile(name, !excludeByDefault.isSelected())) {
						profileBox.addItem(name);
						profileBox.setSelectedItem(name);
						JOptionPane.showMessageDialog(getFrame(XRaySwing.this), "Profile created successfully! Make sure you assign a keybinding to it in-game.");
					} else {
						JOptionPane.showMessageDialog(getFrame(XRaySwing.this), "A profile with that name already exists!");
					}	
				}
			}
		});
		removeButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				String selectedItem;
				if ((selectedItem = (String) profileBox.getSelectedItem()) != null) {
					if (JOptionPane.showConfirmDialog(getFrame(XRaySwing.this), "Are you sure you want to delete profile " + selectedItem + "?", "Delete Profile", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						XRayMod.config.removeProfile(selectedItem);
						profileBox.removeItem(selectedItem);
						// If nothing remains selected after the removal, the block list is cleared
						// explicitly. Otherwise any new selection loads through the item listener.
						if (profileBox.getSelectedItem() == null) {
							getBlockModel().setProfile(null);
						}
					}
				}
			}
		});

		JPanel profileButtonPanel = new JPanel();
		profileButtonPanel.setLayout(new BoxLayout(profileButtonPanel, BoxLayout.X_AXIS));
		profileButtonPanel.add(profileBox);
		profileButtonPanel.add(Box.createHorizontalStrut(2));
		profileButtonPanel.add(addButton);
		profileButtonPanel.add(Box.createHorizontalStrut(2));
		profileButtonPanel.add(removeButton);
		topPanel.add(profileButtonPanel, BorderLayout.PAGE_START);

		topPanel.add(new JLabel("Search:"), BorderLayout.LINE_START);
		topPanel.add(searchField, BorderLayout.CENTER);

		panel.add(topPanel, BorderLayout.PAGE_START);

		this.list = new JList<>(getFilterModel(this));
		getList(this).setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getList(this).setCellRenderer(new BlockCellRenderer(this));
		getList(this).addMouseListener(new MouseAdapter() {
			// Width of a default check box, used as the clickable strip at the row's leading edge.
			private int checkBoxWidth = new JCheckBox().getPreferredSize().width;

			@Override
			public final void mousePressed(MouseEvent e) {
				int index = getList(XRaySwing.this).locationToIndex(e.getPoint());
				Rectangle cellBounds;
				if ((cellBounds = getList(XRaySwing.this).getCellBounds(index, index)) != null && cellBounds.contains(e.getPoint())) {
					// Only presses inside that strip toggle the block: the left edge for
					// left-to-right orientation and the right edge otherwise. Presses elsewhere
					// only select the row.
					if (getList(XRaySwing.this).getComponentOrientation().isLeftToRight() ? e.getX() < cellBounds.x + this.checkBoxWidth : e.getX() > cellBounds.x + cellBounds.width - this.checkBoxWidth) {
						if ((index = getList(XRaySwing.this).locationToIndex(e.getPoint())) >= 0) {
							getBlockModel().toggleBlock(getFilterModel(XRaySwing.this).toSourceIndex(index));
						}
					}
				}
			}
		});
		getList(this).addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent e) {
				// Space with no modifiers toggles every selected row. The selected-index check
				// guarantees that toggleBlocks gets a non-empty array.
				if ((e.getModifiers() == 0) && (e.getKeyChar() == ' ') && (getList(XRaySwing.this).getSelectedIndex() != -1)) {
					int[] selectedIndices = getList(XRaySwing.this).getSelectedIndices();
					for (int i = 0; i < selectedIndices.length; ++i) {
						// Converts the array in place from filtered rows to source indices.
						selectedIndices[i] = getFilterModel(XRaySwing.this).toSourceIndex(selectedIndices[i]);
					}
					getBlockModel().toggleBlocks(selectedIndices);
				}
			}
		});
		panel.add(new JScrollPane(getList(this)), BorderLayout.CENTER);

		// Each option box starts from the stored value and writes every change straight back to
		// the config.
		JCheckBox enableXrayBox = new JCheckBox("Enable XRay", XRayMod.config.isXrayEnabled());
		enableXrayBox.addItemListener(new ItemListener() {
			@Override
			public final void itemStateChanged(ItemEvent e) {
				XRayMod.config.setXrayEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		JCheckBox enableCoordsBox = new JCheckBox("Enable Coordinates", XRayMod.config.isCoordsEnabled());
		enableCoordsBox.addItemListener(new ItemListener() {
			@Override
			public final void itemStateChanged(ItemEvent e) {
				XRayMod.config.setCoordsEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		JCheckBox useAltFlyBox = new JCheckBox("Start flying on fly keypress", XRayMod.config.isUseAlternativeFly());
		useAltFlyBox.addItemListener(new ItemListener() {
			@Override
			public final void itemStateChanged(ItemEvent e) {
				XRayMod.config.setUseAlternativeFly(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		JCheckBox enableZoomBox = new JCheckBox("Enable Zoom", XRayMod.config.isZoomEnabled());
		enableZoomBox.addItemListener(new ItemListener() {
			@Override
			public final void itemStateChanged(ItemEvent e) {
				// setZoomEnabled also adds or removes the Zoom key binding.
				XRayMod.config.setZoomEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		JPanel flightPanel = new JPanel(new BorderLayout());
		flightPanel.add(useAltFlyBox, BorderLayout.WEST);
		flightPanel.add(enableZoomBox, BorderLayout.EAST);

		JPanel configPanel = new JPanel(new BorderLayout(5, 5));
		configPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		configPanel.add(enableXrayBox, BorderLayout.WEST);
		configPanel.add(enableCoordsBox, BorderLayout.EAST);
		configPanel.add(flightPanel, BorderLayout.SOUTH);

		this.coordinatesArea = new JTextArea(XRayMod.config.getCoordinates());
		getCoordinatesArea(this).setBorder(BorderFactory.createTitledBorder("Coordinates"));
		// Every insert or removal stores the whole text, which also drops Config's cached segments
		// so they are parsed again.
		getCoordinatesArea(this).getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public final void removeUpdate(DocumentEvent e) {
				XRayMod.config.setCoordinates(getCoordinatesArea(XRaySwing.this).getText());
			}

			@Override
			public final void insertUpdate(DocumentEvent e) {
				XRayMod.config.setCoordinates(getCoordinatesArea(XRaySwing.this).getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {}
		});

		JLabel linkLabel = new JLabel("<html><u>modsite.example</u></html>");
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		linkLabel.setHorizontalAlignment(JLabel.CENTER);
		linkLabel.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(MouseEvent e) {
				try
				{
					// Failures to open the browser are only printed.
					Desktop.getDesktop().browse(new URI("http://modsite.example"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}    	
		});

		JPanel bottomPanel = new JPanel(new BorderLayout(5, 5));
		bottomPanel.add(configPanel, BorderLayout.PAGE_START);
		bottomPanel.add(getCoordinatesArea(this), BorderLayout.CENTER);
		bottomPanel.add(linkLabel, BorderLayout.PAGE_END);
		panel.add(bottomPanel, BorderLayout.PAGE_END);

		this.frame.setContentPane(panel);
		// The minimum size is set before pack, and setLocationRelativeTo(null) centres the window
		// on screen.
		this.frame.setMinimumSize(new Dimension(380, 520));
		this.frame.pack();
		this.frame.setLocationRelativeTo(null);
	}

	/**
	 * May be called from any thread. The insert is queued on the Swing event thread, where the
	 * model and its listeners are updated.
	 */
	public static void addEntry(final String blockName, final String displayName) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public final void run() {
				getBlockModel().addEntry(blockName, displayName);
			}

		});
	}

	public static BlockListModel getBlockModel() {
		return blockModel;
	}

	public static FilteredListModel getFilterModel(XRaySwing window) {
		return window.filterModel;
	}

	public static XRaySwing getInstance() {
		return instance;
	}

	/**
	 * Ignores its argument and builds a new window the same way the private constructor does.
	 */
	public XRaySwing(XRaySwing window) {
		this();
	}

	public static void setInstance(XRaySwing instance) {
		XRaySwing.instance = instance;
	}

	public static JFrame getFrame(XRaySwing window) {
		return window.frame;
	}

	public static JList getList(XRaySwing window) {
		return window.list;
	}

	public static JTextArea getCoordinatesArea(XRaySwing window) {
		return window.coordinatesArea;
	}
}

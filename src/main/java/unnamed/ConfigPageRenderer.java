/*
 * Builds the text of a configuration page into the shared `buffer` field: a JavaScript object
 * literal of current settings, a key/value table, or a full HTML form. `buildJsConfig` creates a
 * fresh buffer, while `renderConfigTable` and `renderPage` only append, so the buffer must already
 * exist when they run. `state` is read by `buildJsConfig`, `renderPage` and `renderFilters` but is
 * not set by the constructor, so it must be assigned beforehand. `renderPage` walks the sections
 * in a fixed order and delegates each form control to the private helpers. The three static
 * expansion flags decide whether rule lists longer than ten entries are printed in full.
 */
package unnamed;

import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

public final class ConfigPageRenderer implements Configurable, Archivable {
	/**
	 * Resolved once, when the class is initialized, and shared by every instance for output
	 * profiles, history flags and URL resolution.
	 */
	static final Config2 app = Config2.instance;
	Profile state;
	Arguments prefs;
	StringBuilder buffer;
	
	private int mode;

	ConfigPageRenderer(final Arguments prefs) {
		// Setting 0 first makes it the fallback value handed to `prefs.getInt` when reading the
		// "mode" entry.
		mode = 0;
		this.prefs = prefs;
		mode = prefs.getInt("mode", mode);
	}

	final void buildJsConfig() {
		// Replaces any earlier buffer, so the page methods append after this object literal unless
		// the field is reassigned first.
		buffer = new StringBuilder(16000);
		// `isOffline` is written as the negation of `manualMode`, so `manualMode` true gives
		// `isOffline:false`.
		buffer.append("({\n" + "isProfessional:" + FeatureFlags.professional + ",\n" + "isOffline:" + !state.manualMode + ",\n");
		// The update entry reads `directories[0]`, so a non-null `pendingDirectories` also
		// requires `directories` to have at least one element.
		if (state.pendingDirectories != null)
			buffer.append("update:'" + state.directories[0] + "',\n");
		int i;
		// Scans from index 12 down to 0 and stops at the first entry equal to `ttlPrimary`; for
		// example, a match at index 5 leaves `i` at 5. This holds only when the value occurs among
		// the 13 entries; without a match the loop leaves `i` at -1.
		for (i = 13;
		i-- > 0 && RELOAD_TIMES[i] != state.ttlPrimary;);
		int j;
		for (j = 13;
		j-- > 0 && RELOAD_TIMES[j] != state.ttlSecondary;);
		// `RELOAD_TIMES` and `RELOAD_TIME_VALUES` are parallel, so the index found for a time
		// picks its matching output value.
		buffer.append("htmlReloadTime:'" + RELOAD_TIME_VALUES[i] + "',\ngifReloadTime:'" + RELOAD_TIME_VALUES[j] + "',\nsurfSets:[\n");
		final var selected = app.output.selectedIndex;
		final var size = app.output.getSize();
		// Writes one object per output profile, adding a comma after every entry except the last;
		// with size 3 and selected 1, the middle entry carries `select:true` and only the first
		// two lines end in a comma.
		for (int index = 0; index < size; ++index) {
			final var key = app.output.getProfile(index).toString();
			buffer.append("{surfSet:'" + key + "'");
			if (selected == index)
				buffer.append(", select:true");
			buffer.append("}");
			if (index < size - 1)
				buffer.append(",");
			buffer.append("\n");
		}
		// The surrounding parentheses make the text evaluate in JavaScript as an object expression
		// rather than as a block.
		buffer.append("]\n})");
	}

	final void renderConfigTable(final Map<String, ConfigEntry> config) {
		// The header carries a link back to /config, where `renderPage` instead passes the plain
		// message text.
		HtmlUtil.appendHead(buffer, new StringBuilder(38).append("MM3-WebAssistant ").append(FeatureFlags.version).append(" 2019/460").toString(), '7', null, new StringBuilder(50).append("<a href='/config'>").append(Messages.get(45)).append("</a>").toString(), "/");
		buffer.append("<table id='config'>\n");
		for (final var entry : config.entrySet()) {
			final var configEntry = entry.getValue();
			buffer.append(TR);
			// Header entries put their key in a th cell and ordinary entries in a td cell, while
			// the value cell is built the same way for both.
			if (configEntry.isHeader)
				buffer.append("<th>").append(entry.getKey()).append("</th>");
			else
				buffer.append("<td>").append(entry.getKey()).append("</td>");
			buffer.append("<td>");
			// Options are printed space-separated, with the current one in brackets: options {a,
			// b} and current b give "a [b] ". A current value that is not among the options is
			// added afterwards, so current c gives "a b [c]".
			if (configEntry.options != null) {
				String[] options = configEntry.options;
				boolean flag = false;
				for (int i = 0; i < options.length; ++i) {
					if (options[i].equals(configEntry.current)) {
						buffer.append('[').append(configEntry.current).append(']');
						flag = true;
					} else {
						buffer.append(options[i]);
					}
					buffer.append(' ');
				}
				if (!flag) {
					buffer.append('[').append(configEntry.current).append(']');
				}
			} else {
				// Without an option list, only the raw current value is shown.
				buffer.append(configEntry.current);
			}
			buffer.append("</td></tr>\n");
		}
		buffer.append("</table>");
		HtmlUtil.appendFooter(buffer, "/", "/");
	}

	final void renderPage() {
		HtmlUtil.appendHead(buffer, new StringBuilder(38).append("MM3-WebAssistant ").append(FeatureFlags.version).append(" 2019/460").toString(), '7', null, Messages.get(45), "/");
		String[] array;
		// The profile selector appears only when `multiSurf` is off; profile names serve as both
		// option values and visible texts.
		if (!FeatureFlags.multiSurf) {
			array = Config2.instance.output.getProfileNames();
			buffer.append("<table><tr id='s' ><td><h1>").append(Messages.get(1005))
					.append("</h1></td><td><form action='/config' method='get' accept-charset='UTF-8'>");
			// The name argument closes the name attribute's quote itself and injects an onchange
			// handler calling `s`, which submits the enclosing form whenever a different profile
			// is chosen.
			renderSelect("surfSet' onchange='s(this)", array, ConfigPageRenderer.app.output.selectedIndex, array);
			// The script hides the first input element in the document, which at this point is
			// this submit button, because a select is not an input.
			buffer.append("<input type='submit' value='").append(Messages.get(62))
					.append("' />").append("<script language='javascript' type='text/javascript'><!--\ndocument.getElementsByTagName('input')[0].style.display = 'none';\n" + "function s(box) {box.parentNode.submit();\n" + "}\n" + "// --></script></form></td></tr></table>");
		}
		buffer.append("<form action='/config' method='get' accept-charset='UTF-8'>\n" + "<h1>").append(Messages.get(1000)).append(H1);
		buffer.append(Messages.get(999)).append("<div>");
		buffer.append("<h2>").append(Messages.get(1000)).append("</h2>");
		buffer.append("<table class='top'>");
		buffer.append(TR).append("<th>");
		// Exactly one of the pair is checked: yes when `manualMode` is true, no otherwise.
		renderYesRadio("isOnline", state.manualMode);
		buffer.append("</th><td>");
		renderLabel("isOnlineY", localizeText(996));
		buffer.append("</td></tr><tr><th>");
		renderNoRadio("isOnline", state.manualMode);
		buffer.append("</th><td>");
		renderLabel("isOnlineN", localizeText(998));
		buffer.append("</td></tr></table>\n");
		if (FeatureFlags.advanced) {
			// Thirteen texts, one per `RELOAD_TIME_VALUES` entry by position, shared by both
			// reload selects.
			final String[] options = { Messages.get(1072), Messages.get(1070), Messages.get(1068), Messages.get(1067), Messages.get(1066), Messages.get(1065), Messages.get(1064), Messages.get(1063), Messages.get(1062), Messages.get(1061), Messages.get(1060), Messages.get(1059), Messages.get(1057) };
			buffer.append("<h2>").append(Messages.get(994)).append("</h2><table>");
			// `indexOfReloadTime` returns 0 for an unmatched time, so the select then preselects
			// the first option.
			renderSelectRow("htmlReloadTime", RELOAD_TIME_VALUES, indexOfReloadTime(state.ttlPrimary), new StringBuilder(Messages.get(993)).append(" <img src='16.png' alt='' />").toString(), options);
			renderSelectRow("gifReloadTime", RELOAD_TIME_VALUES, indexOfReloadTime(state.ttlSecondary), new StringBuilder(Messages.get(992)).append(" <img src='35.png' alt='' />").toString(), options);
			buffer.append("</table>");
		}
		buffer.append("</div>\n" + "<h1>").append(Messages.get(990)).append("</h1>").append("<div>");
		final File[] files = state.directories;
		// Directories are only listed as text, one per line, with no form control.
		for (int n = 0; n < files.length; ++n) {
			buffer.append(files[n]).append("<br />");
		}
		buffer.append("</div>\n" + "<h1>").append(Messages.get(965)).append("</h1>").append(Messages.get(963)).append("<div><h2>").append(Messages.get(962)).append("</h2>");
		buffer.append("<table>");
		renderYesNoRow("isLocalLinkOffline", state.manualEnabled, 960);
		renderYesNoRow("isLocalLinkOnline", state.autoEnabled, 959);
		buffer.append("</table></div>\n" + "<h1>").append(Messages.get(951)).append("</h1>").append(Messages.get(949)).append("<div><h2>").append(Messages.get(948)).append("</h2>");
		buffer.append("<table>");
		renderYesNoRow("isMark", state.rulesLoaded, 947);
		buffer.append("</table></div>\n");
		if (FeatureFlags.advanced) {
			buffer.append("<h1>").append(Messages.get(922)).append("</h1>").append(Messages.get(921)).append("<div><h2>").append(Messages.get(920)).append("</h2>");
			buffer.append("<table>");
			// `socksMode` is used as the selected position within `PREFETCH_DEPTHS`, not as a
			// depth value.
			renderNumericSelectRow("prefetchDepth", PREFETCH_DEPTHS, state.socksMode);
			buffer.append("</table><h2>").append(Messages.get(918)).append("</h2>");
			// The four message ids pair by position with `PREFETCH_FOLLOW_VALUES`, and `socksPort`
			// picks the checked position.
			final int[] ids = { 917, 916, 915, 914 };
			renderRadioGroup("prefetchFollow", PREFETCH_FOLLOW_VALUES, ids, state.socksPort);
			buffer.append("</div>\n");
		}
		renderFilters();
        if (FeatureFlags.advanced){
            buffer.append("<h1>").append(Messages.get(784)).append("</h1>")
                    .append(Messages.get(782)).append("<div>");
            buffer.append("<h2>").append(Messages.get(781)).append("</h2>");
            buffer.append("<table>");
            // These history settings come from the shared `app` instance rather than from `state`.
            renderYesNoRow("isHistoryOnline", ConfigPageRenderer.app.historyOnline, 780);
            renderYesNoRow("isHistoryFileNotFound", ConfigPageRenderer.app.historyFileNotFound,  775);
            buffer.append("</table><h2>").append(Messages.get(774)).append("</h2>");
            buffer.append("<table>");
            renderYesNoRow("isHistoryOffline", ConfigPageRenderer.app.historyOffline,  773);
            renderYesNoRow("isHistoryOfflineFormPost", ConfigPageRenderer.app.historyOfflineFormPost, 772);
            renderYesNoRow("isHistoryOfflineFormGet", ConfigPageRenderer.app.historyOfflineFormGet,  771);
            
            buffer.append("</table>");
            buffer.append("</div>\n");
        }
		// Closes the form opened near the top of the page together with a main element.
		buffer.append("<input type='submit' value='").append(Messages.get(1014)).append("' /></form></main>\n");
		HtmlUtil.appendFooter(buffer, "/", "/");
	}

	private void renderFilters() {
		buffer.append("<h1>").append(Messages.get(903)).append("</h1><div><table>\n");
		// The archival subsection is skipped when `multiSurf` is on; the advertising section needs
		// `advanced`, while the session section is always rendered.
		renderYesNoRow("isStore", state.useSystemRules, 901);
		if (FeatureFlags.multiSurf) {
			buffer.append("</table>");
		} else {
			renderYesNoRow("isGZip", state.sendHeaders, 899);
			if (state.ruleStrings == null) {
				// With no archival rule strings, message 42 is shown with a resolved link in place
				// of the toggle and table.
				buffer.append("</table>").append(Messages.get(42, app.resolveUrl(LocalizedLabels.surfSet, LocalizedLabels.filterArchival)));
			} else {
				renderYesNoRow("isArchivalFilter", state.ruleEnabled, 41);
				buffer.append("</table>");
				CodedEntry[] array;
				// A null parse result leaves the section with only its yes/no row.
				if ((array = (CodedEntry[]) ArchivalCodec.instance.parse(state.ruleStrings)) != null) {
					// Lists longer than ten get a link whose query parameter asks for the opposite
					// of the current expansion flag. With 12 entries collapsed, only a "yes" link
					// appears; with 8 entries the table always shows and no link is written.
					if (array.length > 10) {
						buffer.append("<a href='?viewArchival=");
						if (archivalExpanded) {
							buffer.append("no'>").append(Messages.get(39));
						} else {
							buffer.append("yes'>").append(Messages.get(40));
						}
						buffer.append("</a>");
					}
					if (array.length <= 10 || archivalExpanded) {
						buffer.append(
								"<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>")
								.append(Messages.get(893)).append(
										"</th><th>")
								.append(Messages.get(863)).append(
										"</th><th>")
								.append(Messages.get(862)).append(
										"</th><th>")
								.append(Messages.get(861)).append("</th></thead></tr>");
						CodedEntry toRender;
						for (int n = 0; n < array.length; ++n) {
							toRender = array[n];
							buffer.append("<tr");
							// Odd-numbered rows get a shaded background, so rows 1, 3, 5 and so on
							// alternate with unshaded ones.
							if (n % 2 == 1) {
								buffer.append(" bgcolor='#F0F8FF'");
							}
							// The entry's code is used as an index into the archival label names
							// for the row header.
							buffer.append("><th>").append(ArchivalLabels.names[toRender.code]).append("</th><td>");
							toRender.appendFirstCell(buffer);
							buffer.append(TD);
							toRender.appendSecondCell(buffer);
							buffer.append(TD);
							toRender.appendThirdCell(buffer);
							buffer.append("</td></tr>");
						}
						buffer.append("</table>");
					}
				}
			}
		}
		buffer.append("</div>\n");
		if (FeatureFlags.advanced) {
			buffer.append("<h1>").append(Messages.get(886)).append("</h1><div>");
			if (state.pacSources == null) {
				buffer.append(Messages.get(42, app.resolveUrl(LocalizedLabels.surfSet, LocalizedLabels.filterAdvertising)));
			} else {
				buffer.append("<table>");
				renderYesNoRow("isAdvertisingFilter", state.pacEnabled, 880);
				buffer.append("</table>");
				AdvertisingRule[] array2;
				// An already parsed `pacScripts` array is preferred; the sources are parsed only
				// when it is null.
				if ((array2 = state.pacScripts) == null) {
					array2 = (AdvertisingRule[]) AdvertisingCodec.instance.parse(state.pacSources);
				}
				if (array2 != null) {
					if (array2.length > 10) {
						buffer.append("<a href='?viewAdvertising=");
						if (advertisingExpanded) {
							buffer.append("no'>").append(Messages.get(39));
						} else {
							buffer.append("yes'>").append(Messages.get(40));
						}
						buffer.append("</a>");
					}
					if (array2.length <= 10 || advertisingExpanded) {
						buffer.append(
								"<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>")
								.append(Messages.get(863)).append(
										"</th><th>")
								.append(Messages.get(862)).append(
										"</th><th>")
								.append(Messages.get(861)).append("</th></thead></tr>");
						AdvertisingRule other;
						for (int n = 0; n < array2.length; ++n) {
							other = array2[n];
							buffer.append("<tr");
							if (n % 2 == 1) {
								buffer.append(" bgcolor='#F0F8FF'");
							}
							buffer.append("><td>");
							other.appendFirstCell(buffer);
							buffer.append(TD);
							other.appendSecondCell(buffer);
							buffer.append(TD);
							other.appendThirdCell(buffer);
							buffer.append("</td></tr>");
						}
						buffer.append("</table>");
					}
				}
			}
			buffer.append("</div>\n");
		}
		buffer.append("<h1>").append(Messages.get(877)).append("</h1><div>");
		if (state.proxyHosts == null) {
			buffer.append(Messages.get(42, app.resolveUrl(LocalizedLabels.surfSet, LocalizedLabels.filterSession)));
		} else {
			buffer.append("<table>");
			renderYesNoRow("isSessionFilter", state.pacLoaded, 871);
			buffer.append("</table>");
			ProxyRule[] array3;
			// Same caching as above: parsing `proxyHosts` happens only when `proxyRules` is null.
			if ((array3 = state.proxyRules) == null) {
				array3 = (ProxyRule[]) ProxyRuleParser.instance.parse(state.proxyHosts);
			}
			if (array3 != null) {
				if (array3.length > 10) {
					buffer.append("<a href='?viewSession=");
					if (sessionExpanded) {
						buffer.append("no'>").append(Messages.get(39));
					} else {
						buffer.append("yes'>").append(Messages.get(40));
					}
					buffer.append("</a>");
				}
				if (array3.length <= 10 || sessionExpanded) {
					buffer.append(
							"<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>")
							.append(Messages.get(863)).append(
									"</th><th>")
							.append(Messages.get(862)).append(
									"</th><th>")
							.append(Messages.get(861)).append(
									"</th><th>")
							.append(Messages.get(857)).append(
									"</th><th>")
							.append(Messages.get(856)).append("</th></thead></tr>");
					ProxyRule key;
					for (int n = 0; n < array3.length; ++n) {
						key = array3[n];
						buffer.append("<tr");
						if (n % 2 == 1) {
							buffer.append(" bgcolor='#F0F8FF'");
						}
						buffer.append("><td>");
						key.appendFirstCell(buffer);
						buffer.append(TD);
						key.appendSecondCell(buffer);
						buffer.append(TD);
						key.appendThirdCell(buffer);
						// Session rows add two columns beyond the three shared cells: a label
						// looked up by code and the rule's condition.
						buffer.append("</td><td>").append(SessionLabels.names[key.code]).append(
								TD).append(key.getCondition()).append("</td></tr>");
					}
					buffer.append("</table>");
				}
			}
		}
		buffer.append("</div>\n");
	}

	private static int indexOfReloadTime(final long value) {
		// Searches from index 12 downward and returns the highest matching index; with no match it
		// returns 0, so a time equal to entry 7 yields 7 and an unknown time yields 0.
		int index = 13;
		while (index-- > 0) {
			if (RELOAD_TIMES[index] == value) {
				return index;
			}
		}
		return 0;
	}

	/**
	 * Each radio's id is the name joined to its value, so labels can target it. The checked button
	 * is chosen by its position `i`, not by its value.
	 */
	private void renderRadioGroup(final String name, final String[] values, final int[] labelIds, final int selectedValue) {
		for (int i = 0; i < values.length; ++i) {
			buffer.append("<input type='radio' id='").append(name).append(
					values[i]).append("' name='").append(name).append(
					"' value='").append(values[i]).append('\'');
			if (selectedValue == i) {
				buffer.append(" checked='checked'");
			}
			buffer.append(" /><label for='").append(name).append(
					values[i]).append("'>").append(Messages.get(labelIds[i])).append(
					"</label><br />\n");
		}
	}

	private void renderYesNoRow(final String s, final boolean b, final int n) {
		renderYesNoRowWithLabel(s, b, Messages.get(n));
	}

	/**
	 * The ids name+'Y' and name+'N' match those produced by `renderYesRadio` and `renderNoRadio`,
	 * tying labels 44 and 43 to the right buttons.
	 */
	private void renderYesNoRowWithLabel(final String name, final boolean defaultYes, final String label) {
		buffer.append("<tr><th>").append(label).append("</th><td>");
		renderYesRadio(name, defaultYes);
		renderLabelById(name + 'Y', 44);
		renderNoRadio(name, defaultYes);
		renderLabelById(name + 'N', 43);
		buffer.append("</td></tr>\n");
	}

	/**
	 * Paired with `renderNoRadio` on the same flag, so exactly one of the two is checked.
	 */
	private void renderYesRadio(final String name, final boolean checked) {
		buffer.append("<input type='radio' id='").append(name).append(
				"Y' name='").append(name).append("' value='yes'");
		if (checked) {
			buffer.append(" checked='checked'");
		}
		buffer.append(" />");
	}

	private void renderLabelById(final String name, final int labelId) {
		renderLabel(name, Messages.get(labelId));
	}

	private void renderLabel(final String name, final String labelText) {
		buffer.append("<label for='").append(name)
				.append("'>").append(labelText)
				.append("</label>");
	}

	/**
	 * Checked when the flag is false, the complement of `renderYesRadio`.
	 */
	private void renderNoRadio(final String name, final boolean checked) {
		buffer.append("<input type='radio' id='").append(name).append(
				"N' name='").append(name).append("' value='no'");
		if (!checked) {
			buffer.append(" checked='checked'");
		}
		buffer.append(" />");
	}

	private void renderSelectRow(final String name, final String[] values, final int selectedValue, final String label, final String[] optionTexts) {
		buffer.append("<tr><th>").append(label).append("</th><td>");
		renderSelect(name, values, selectedValue, optionTexts);
		buffer.append("</td></tr>\n");
	}

	/**
	 * `selectedValue` is a position. A position outside the array marks no option, and the browser
	 * then shows the first one. `optionTexts` must be at least as long as `values`.
	 */
	private void renderSelect(final String name, final String[] values, final int selectedValue, final String[] optionTexts) {
		buffer.append("<select name='").append(name).append("' size='1'>");
		for (int i = 0; i < values.length; ++i) {
			buffer.append("<option value='").append(values[i]).append('\'');
			if (selectedValue == i) {
				buffer.append(" selected='selected'");
			}
			buffer.append('>').append(optionTexts[i]).append("</option>");
		}
		buffer.append("</select>");
	}

	/**
	 * The row label is always message 919, and each numeric value serves as both option value and
	 * text.
	 */
	private void renderNumericSelectRow(final String name, final int[] values, final int selectedValue) {
		buffer.append("<tr><th>").append(Messages.get(919)).append(
				"</th><td><select name='").append(name).append("' size='1'>");
		for (int i = 0; i < values.length; ++i) {
			buffer.append("<option value='").append(values[i]).append('\'');
			if (selectedValue == i) {
				buffer.append(" selected='selected'");
			}
			buffer.append('>').append(values[i]).append("</option>");
		}
		buffer.append("</select></td></tr>\n");
	}

	private static final String TD = "</td><td>", TR = "<tr>", H1 = "</h1>";
	
	/**
	 * Static, so an expansion choice applies to every instance until it is changed.
	 */
	static boolean archivalExpanded = false;
	static boolean advertisingExpanded = false;
	static boolean sessionExpanded = false;
	/**
	 * Compiled once and reused by every `localizeText` call.
	 */
	private static final Pattern brTagPattern = Pattern.compile("<br>");

	// Texts starting with "<html>" lose that prefix and get XHTML line breaks
	private static String localizeText(int messageKey){
		String text;
		if ((text = Messages.get(messageKey)).startsWith("<html>")) {
		    // Six is the length of the "<html>" prefix; each "<br>" in the rest becomes "<br />".
		    return brTagPattern.matcher(text.substring(6)).replaceAll("<br />");
		} else {
		    return text;
		}
	}
}

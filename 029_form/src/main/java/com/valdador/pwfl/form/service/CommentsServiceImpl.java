/*
 * Stores, lists, exports and deletes workflow comments through the CommentService that
 * ServiceFactory supplies on each call. Listing and sorted export both read every comment of a
 * process definition and hand them, together with the activity id, user id and locale, to
 * CommentDtoBuilder; listing does this inside a Shark transaction. Export then orders the DTOs
 * with a comparator picked from a static table by sort field and direction. It renders them as a
 * landscape A4 PDF table whose header labels come from FormTranslator. Deletion happens only when
 * the stored author matches the requesting user.
 */
package com.valdador.pwfl.form.service;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.valdador.pwfl.export.service.internal.PdfExportService;
import com.valdador.pwfl.form.dto.comments.CommentDto;
import com.valdador.pwfl.form.dto.comments.builder.CommentDtoBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class CommentsServiceImpl implements CommentsService {

    /**
     * CommentDto dates must match this pattern for the date comparators to parse them; any
     * mismatch makes sorting by date throw.
     */
    private static final String COMMENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Autowired
    private CommentDtoBuilder commentDtoBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Autowired
    private TransactionWrapper transactionWrapper;

    @Override
    public Long add(String processDefId, String activityId, String comment, String userId) {
        // The timestamp is taken from the system clock when the comment is built rather than
        // passed in, and the returned id is whatever createComment assigns.
        Comment c = buildComment(processDefId, activityId, comment, userId);

        CommentService commentService = ServiceFactory.getCommentService();
        return commentService.createComment(c);
    }

    private Comment buildComment(String processDefId, String activityId, String comment, String userId) {
        Comment c = new Comment();
        c.setProcessId(processDefId);
        c.setActivityId(activityId);
        c.setComment(comment);
        c.setUserId(userId);
        c.setTimestamp(System.currentTimeMillis());
        return c;
    }

    @Override
    public List<CommentDto> getAllForActivity(String processDefId, String activityId, String userId, Locale locale) {
        // The read and the DTO building run together inside the Shark transaction; true is passed
        // to the builder where the PDF export passes false.
        return transactionWrapper.doInSharkTransaction(sharkTx -> {
            List<Comment> comments = getCommentsForActivity(processDefId);
            return commentDtoBuilder.build(comments, activityId, userId, true, locale);
        }, true);
    }

    /**
     * This reads all comments of the process definition; the activity id plays no part here and
     * only reaches CommentDtoBuilder.
     */
    private List<Comment> getCommentsForActivity(String processDefId) {
        CommentService commentService = ServiceFactory.getCommentService();
        return commentService.getCommentsForProcess(processDefId);
    }

    @Override
    public byte[] exportToPdf(String processDefId, String activityId, String userId, Locale locale, Sorter sorter) {
        List<Comment> comments = getCommentsForActivity(processDefId);
        List<CommentDto> commentsDto = commentDtoBuilder.build(comments, activityId, userId, false, locale);
        // ComparatorKey gets equals and hashCode from @Data, so a freshly built key finds the
        // matching table entry; sorter must not be null.
        ComparatorKey key = new ComparatorKey(sorter.getProperty(), sorter.getDirection());
        // A property other than author, date, activityName or comment, or a direction missing from
        // the table, yields null, and List.sort(null) then uses the natural ordering of
        // CommentDto.
        commentsDto.sort(commentComparatorMap.get(key));
        return exportToPdf(commentsDto, locale);
    }

    /**
     * Holds eight entries, one for each direction of four fields; each descending comparator is
     * the ascending one reversed, so ties keep the stable order that List.sort gives them.
     */
    private static final Map<ComparatorKey, Comparator<CommentDto>> commentComparatorMap = new HashMap<>();
    static {
        commentComparatorMap.put(new ComparatorKey("author", SortDirection.ASC), ignoreCaseComparator(CommentDto::getAuthor));
        commentComparatorMap.put(new ComparatorKey("author", SortDirection.DESC), ignoreCaseComparator(CommentDto::getAuthor).reversed());

        commentComparatorMap.put(new ComparatorKey("date", SortDirection.ASC), stringDateComparator(CommentDto::getDate));
        commentComparatorMap.put(new ComparatorKey("date", SortDirection.DESC), stringDateComparator(CommentDto::getDate).reversed());

        commentComparatorMap.put(new ComparatorKey("activityName", SortDirection.ASC), ignoreCaseComparator(CommentDto::getActivityName));
        commentComparatorMap.put(new ComparatorKey("activityName", SortDirection.DESC), ignoreCaseComparator(CommentDto::getActivityName).reversed());

        commentComparatorMap.put(new ComparatorKey("comment", SortDirection.ASC), ignoreCaseComparator(CommentDto::getComment));
        commentComparatorMap.put(new ComparatorKey("comment", SortDirection.DESC), ignoreCaseComparator(CommentDto::getComment).reversed());
    }

    @Data
    @AllArgsConstructor
    static class ComparatorKey {
        String field;
        SortDirection direction;
    }

    /**
     * Compares extracted strings ignoring case, so "alice" sorts before "Bob" even though plain
     * compareTo would put "Bob" first (66 < 97); a null extracted value throws
     * NullPointerException.
     */
    private static <T> Comparator<T> ignoreCaseComparator(Function<T, String> keyExtractor) {
        return (o1, o2) -> {
            String key1 = keyExtractor.apply(o1);
            String key2 = keyExtractor.apply(o2);
            return key1.compareToIgnoreCase(key2);
        };
    }

    private static <T> Comparator<T> stringDateComparator(Function<T, String> keyExtractor) {
        return (o1, o2) -> {
            // A formatter of each comparison's own, as the comparator serves concurrent sorts.
            SimpleDateFormat formatter = new SimpleDateFormat(COMMENT_DATE_FORMAT);
            try {
                String key1 = keyExtractor.apply(o1);
                String key2 = keyExtractor.apply(o2);
                // Dates are compared chronologically after parsing; a string that does not fit
                // COMMENT_DATE_FORMAT raises ParseException, which is rethrown unchecked and
                // aborts the whole sort.
                Date date1 = formatter.parse(key1);
                Date date2 = formatter.parse(key2);
                return date1.compareTo(date2);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Override
    public byte[] exportToPdf(List<CommentDto> comments, Locale locale) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // rotate() swaps the A4 width and height, giving landscape pages.
        Document document = new Document(PageSize.A4.rotate());
        try {
            PdfWriter.getInstance(document, byteArrayOutputStream);
            document.open();
            document.add(buildPdfTable(comments, locale));
            // The document must be closed before the buffer is read, because closing finishes
            // writing the PDF into it.
            document.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so callers receive a zero-length array instead
            // of an exception.
            log.error(ex.getMessage(), ex);
        } finally {
            IOUtils.closeQuietly(byteArrayOutputStream);
        }
        return new byte[]{};
    }

    private BaseFont createPdfBaseFont() throws DocumentException, IOException {
        // The font is looked up as a resource relative to PdfExportService's package, not this
        // class's package.
        try (InputStream fontStream = PdfExportService.class.getResourceAsStream("Arial.ttf")) {
            if (fontStream != null) {
                byte[] fontBytes = RandomAccessFileOrArray.InputStreamToArray(fontStream);
                // Identity-H encoding with an embedded font lets the PDF show characters beyond a
                // single-byte code page.
                return BaseFont.createFont("Arial.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, BaseFont.CACHED, fontBytes, null);
            }
        } catch (Exception e) {
            log.warn("Could not load Arial font for PDF, using Helvetica with CP1250: {}", e.getMessage());
        }
        // Reached when loading failed, or when the resource is missing, in which case no warning
        // is logged; Helvetica with Cp1250 covers only Central European letters beyond ASCII.
        return BaseFont.createFont(BaseFont.HELVETICA, "Cp1250", BaseFont.EMBEDDED);
    }

    private PdfPTable buildPdfTable(List<CommentDto> comments, Locale locale) throws DocumentException, IOException {
        BaseFont baseFont = createPdfBaseFont();
        Font font = new Font(baseFont, 10);
        // The five relative widths 5:15:15:20:45 sum to 100, so the comment column takes 45% of
        // the page width and the row number takes 5%.
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        table.setWidths(new int[] {5, 15, 15, 20, 45});

        // Header labels are message keys; with FormTranslatorImpl, which passes the key as the
        // default, a key with no translation in the locale prints as the key itself.
        table.addCell(buildPdfTableCellHeader(translateMessage("Lp", locale), font));
        table.addCell(buildPdfTableCellHeader(translateMessage("Autor", locale), font));
        table.addCell(buildPdfTableCellHeader(translateMessage("Data", locale), font));
        table.addCell(buildPdfTableCellHeader(translateMessage("Nazwa_zadania", locale), font));
        table.addCell(buildPdfTableCellHeader(translateMessage("Komentarz", locale), font));

        // A null or empty list yields a table with only the header row.
        if (CollectionUtils.isNotEmpty(comments)) {
            // Row numbers start at 1 and follow the list order, so they reflect any sort applied
            // beforehand.
            int couter = 1;
            for (CommentDto c : comments) {
                table.addCell(buildPdfTableCell(String.valueOf(couter), font));
                table.addCell(buildPdfTableCell(c.getAuthor(), font));
                table.addCell(buildPdfTableCell(c.getDate(), font));
                table.addCell(buildPdfTableCell(c.getActivityName(), font));
                table.addCell(buildPdfTableCell(c.getComment(), font));
                couter++;
            }
        }

        return table;
    }

    private PdfPCell buildPdfTableCellHeader(String text, Font font) {
        Phrase phrase = new Phrase(text, font);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // A light grey background sets the header row apart from the data rows.
        cell.setBackgroundColor(new Color(229, 229, 229));
        return cell;
    }

    private PdfPCell buildPdfTableCell(String text, Font font) {
        Phrase phrase = new Phrase(text, font);
        return new PdfPCell(phrase);
    }

    /**
     * Swaps the argument order to fit FormTranslator's locale-first overload.
     */
    private String translateMessage(String message, Locale locale) {
        return formTranslator.translateMessage(locale, message);
    }

    @Override
    public boolean delete(String userId, Long commentId) {
        CommentService commentService = ServiceFactory.getCommentService();
        Comment comment = commentService.get(commentId);
        // A missing comment or a different author makes this return false without deleting
        // anything.
        if (shouldDeleteComment(userId, comment)) {
            commentService.deleteById(commentId);
            return true;
        } else {
            return false;
        }
    }

    private boolean shouldDeleteComment(String userId, Comment c) {
        // StringUtils.equals is null-safe and treats two nulls as equal, so a null userId matches
        // a comment whose stored user id is also null.
        return c != null && StringUtils.equals(userId, c.getUserId());
    }

}

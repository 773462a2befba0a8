/*
 * Stand-in for the app's server (see StubServer): the book files the downloader fetches. A book's
 * info is a BinaryComicProto whose pages name image URLs under images/book/<id>/<page>.png; the
 * images are small plain PNGs made here, one solid colour each. Each page descriptor carries the
 * MD5 of the image bytes as served, as the downloader checks them (digest and encrypted_digest,
 * which the app's storage also uses for its page key). Books are served with encryption 0: their
 * pages are plain images, which the app stores scrambled (encryption 1 would mean password zips).
 * Page URLs hold an access key given out with the book info, so only an account that may read the
 * book gets its pages. Each page has two panels (top half, bottom half) for guided reading.
 */
package stubserver;

import com.elnovel.protobuf.common.DigestProto;
import com.elnovel.protobuf.common.NameProto;
import com.elnovel.protobuf.fileformat.BinaryComicProto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import okio.ByteString;

final class Books {
  static final int WIDTH = 60;
  static final int HEIGHT = 90;

  /** Each page's panels for guided reading, as fractions of the page: its top half, then its bottom half. */
  private static final List<BinaryComicProto.BookInfo.Page.Panel> PANELS = java.util.Arrays.asList(
      new BinaryComicProto.BookInfo.Page.Panel(0f, 0f, 1f, 0.5f, null),
      new BinaryComicProto.BookInfo.Page.Panel(0f, 0.5f, 1f, 0.5f, null));

  private final StubServer server;
  /** Access keys of page URLs, with the issue they open. */
  private final Map<String, String> pageKeys = new ConcurrentHashMap<>();

  Books(StubServer server) {
    this.server = server;
  }

  BinaryComicProto bookInfo(StubData.IssueData issue) {
    StubData data = server.data;
    StubData.SeriesData series = data.series(issue.series);
    String key = UUID.randomUUID().toString().replace("-", "");
    pageKeys.put(key, issue.id);
    List<BinaryComicProto.BookInfo.Page> pages = new ArrayList<>();
    for (int i = 0; i < issue.pages; i++) {
      String path = "book/" + issue.id + "/" + i;
      pages.add(new BinaryComicProto.BookInfo.Page.Builder()
          .flow(BinaryComicProto.BookInfo.Page.PageFlow.SINGLE)
          .panel(PANELS)
          .descriptor_set(descriptors(path, "?key=" + key)).build());
    }
    List<BinaryComicProto.IssueInfo.Genre> genres = new ArrayList<>();
    for (String id : series.genres) {
      genres.add(new BinaryComicProto.IssueInfo.Genre.Builder().genre_id(id).name(StubData.find(data.genres, id).name).build());
    }
    List<BinaryComicProto.IssueInfo.Creator> creators = new ArrayList<>();
    for (String id : series.creators) {
      creators.add(new BinaryComicProto.IssueInfo.Creator.Builder().creator_id(id)
          .name(new NameProto.Builder().display(StubData.find(data.creators, id).name).build()).build());
    }
    List<BinaryComicProto.IssueInfo.Storyline> storylines = new ArrayList<>();
    for (String id : issue.storyArcs) {
      StubData.Named arc = StubData.find(data.storyArcs, id);
      List<StubData.IssueData> inArc = data.issuesOfArc(id);
      storylines.add(new BinaryComicProto.IssueInfo.Storyline.Builder().storyline_id(id).title(arc.title)
          .total_comics(inArc.size()).synopsis(arc.synopsis).issue_position(inArc.indexOf(issue) + 1).build());
    }
    StubData.Named publisher = StubData.find(data.publishers, series.publisher);
    BinaryComicProto.IssueInfo info = new BinaryComicProto.IssueInfo.Builder()
        .publisher(new BinaryComicProto.IssueInfo.Publisher.Builder().company_id(publisher.id).name(publisher.name).build())
        .series(new BinaryComicProto.IssueInfo.Series.Builder().series_id(series.id).title(series.title)
            .volume_title(series.volumeTitle).volume_num(series.volume).issue_num(issue.number)
            .issue_position(data.issuesOf(series).indexOf(issue) + 1)
            .square_image(descriptors("series/" + series.id, "")).build())
        .copyright("(c) " + publisher.name).print_publish_date(issue.released).digital_release_date(issue.released)
        .title(series.title).age_rating(12)
        .genre(genres).creator_section(Collections.singletonList(
            new BinaryComicProto.IssueInfo.CreatorSection.Builder().creator(creators).build()))
        .storyline(storylines).cover_image(descriptors("cover/" + issue.id, "")).build();
    return new BinaryComicProto.Builder().comic_id(issue.id).version("1")
        .format(BinaryComicProto.Format.STANDARD).issue_info(info)
        .book_info(new BinaryComicProto.BookInfo.Builder().page(pages).force_guided(false).manga_format(0)
            .encryption(0).right_to_left(false).build())
        .build();
  }

  private BinaryComicProto.ImageDescriptorSet descriptors(String path, String query) {
    byte[] png = png(path);
    DigestProto md5 = new DigestProto.Builder().data(ByteString.of(md5(png))).build();
    BinaryComicProto.ImageDescriptor full = new BinaryComicProto.ImageDescriptor.Builder()
        .type(BinaryComicProto.ImageDescriptor.Type.FULL)
        .uri(server.baseUrl() + "images/" + path + ".png" + query)
        .pixel_width(WIDTH).pixel_height(HEIGHT).digest(md5).encrypted_digest(md5)
        .expected_content_length(png.length).build();
    return new BinaryComicProto.ImageDescriptorSet.Builder().image_descriptor(Collections.singletonList(full)).build();
  }

  /** images/<kind>/<id>.png, and images/book/<id>/<page>.png with the key of its book info. */
  StubServer.Reply image(StubServer.Call call) {
    String path = call.path.substring("images/".length());
    if (!path.endsWith(".png")) {
      return RestApi.error(404, "NOT_FOUND", "No such image");
    }
    path = path.substring(0, path.length() - 4);
    String[] parts = path.split("/");
    StubData data = server.data;
    boolean known;
    if (parts.length == 3 && parts[0].equals("book")) {
      StubData.IssueData issue = data.issue(parts[1]);
      if (!parts[1].equals(pageKeys.get(String.valueOf(call.param("key"))))) {
        return RestApi.error(403, "FORBIDDEN", "No access to the pages of this book");
      }
      known = issue != null && parts[2].matches("\\d+") && Integer.parseInt(parts[2]) < issue.pages;
    } else if (parts.length == 2) {
      switch (parts[0]) {
        case "cover":
          known = data.issue(parts[1]) != null;
          break;
        case "series":
          known = data.series(parts[1]) != null;
          break;
        case "creator":
          known = StubData.find(data.creators, parts[1]) != null;
          break;
        case "publisher":
          known = StubData.find(data.publishers, parts[1]) != null;
          break;
        case "genre":
          known = StubData.find(data.genres, parts[1]) != null;
          break;
        case "storyarc":
          known = StubData.find(data.storyArcs, parts[1]) != null;
          break;
        case "guide":
          known = false;
          for (StubData.Guide guide : data.guides) {
            known |= String.valueOf(guide.id).equals(parts[1]);
          }
          break;
        default:
          known = false;
      }
    } else {
      known = false;
    }
    return known ? new StubServer.Reply(200, "image/png", png(path)) : RestApi.error(404, "NOT_FOUND", "No such image");
  }

  static byte[] md5(byte[] bytes) {
    try {
      return MessageDigest.getInstance("MD5").digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A small PNG of one solid colour, taken from the path so that each image differs. */
  static byte[] png(String path) {
    int rgb = path.hashCode() & 0xFFFFFF;
    byte[] raw = new byte[HEIGHT * (1 + WIDTH * 3)];
    for (int y = 0, i = 0; y < HEIGHT; y++) {
      raw[i++] = 0;
      for (int x = 0; x < WIDTH; x++) {
        raw[i++] = (byte) (rgb >> 16);
        raw[i++] = (byte) (rgb >> 8);
        raw[i++] = (byte) rgb;
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw);
    deflater.finish();
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    while (!deflater.finished()) {
      zipped.write(buffer, 0, deflater.deflate(buffer));
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutputStream png = new DataOutputStream(out);
      png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
      ByteArrayOutputStream header = new ByteArrayOutputStream();
      DataOutputStream h = new DataOutputStream(header);
      h.writeInt(WIDTH);
      h.writeInt(HEIGHT);
      h.write(new byte[] {8, 2, 0, 0, 0});
      chunk(png, "IHDR", header.toByteArray());
      chunk(png, "IDAT", zipped.toByteArray());
      chunk(png, "IEND", new byte[0]);
      return out.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
    byte[] name = type.getBytes(StandardCharsets.US_ASCII);
    out.writeInt(body.length);
    out.write(name);
    out.write(body);
    CRC32 crc = new CRC32();
    crc.update(name);
    crc.update(body);
    out.writeInt((int) crc.getValue());
  }
}
